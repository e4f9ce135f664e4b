/*
 * Drives the plug-in's iOS launch configuration types end to end in a running workbench. A
 * one-time setup runs the script named by the titanium.makeSDKHome property, creates an iPhone app
 * named Fruit with the titanium command and imports it into the workspace with the mobile nature;
 * the static project field then serves every test. Each test builds a working copy through
 * configuration(), launches it, and pumps the SWT event loop through waitFor until console text,
 * debug targets, popups or build outputs appear. endLaunches empties the launch list after each
 * test. All waiting uses Display.getCurrent(), so the tests must run on the UI thread.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationsDialog;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.aptana.ui.dialogs.MinimizableWizardDialog;
import com.solroro.titanium.mobile.iphone.launching.Messages;
import com.solroro.titanium.mobile.ui.iphone.wizard.DebugOnDeviceWizard;

/**
 * The iOS launches, through the launch types the plug-in registers, on the stand-in Xcode
 * (stubs/ios) and the titanium command line stand-in.
 */
public class IOSLaunchTest
{
	/**
	 * Prefix of the registered type ids; configuration("simulator") looks up TYPES +
	 * "simulator.launchConfigurationType".
	 */
	private static final String TYPES = "com.solroro.titanium.mobile.ui.ios."; //$NON-NLS-1$
	private static IProject project;

	@BeforeAll
	static void project() throws Exception
	{
		// The script gets TITANIUM_SDK_HOME as its argument; a non-zero exit fails the whole class
		// before any project exists.
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		// The app folder is written straight into the workspace location, so the Eclipse project
		// below must be created only after this command finishes.
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "Fruit", "--id", "com.example.fruit", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "iphone", "--workspace-dir", workspace).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Replaces the generated app.js so the running app logs "apple ready", the text the
		// simulator test waits for in the console.
		Files.writeString(new File(workspace, "Fruit/Resources/app.js").toPath(), "Ti.API.info('apple ready');\n"); //$NON-NLS-1$ //$NON-NLS-2$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Fruit"); //$NON-NLS-1$
		// The description carries the mobile nature; the project is created at its default
		// location, the folder the command just wrote.
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Fruit"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
	}

	/**
	 * Terminates and then removes every launch, so the next test starts with an empty launch list;
	 * the wizard test relies on this when it reads getLaunches()[0].
	 */
	@AfterEach
	void endLaunches() throws Exception
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches())
		{
			launch.terminate();
		}
		manager.removeLaunches(manager.getLaunches());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Gives each condition 30 seconds.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			// Launch work reports back through the UI thread, so pending events are dispatched
			// while polling; the thread sleeps only when the queue is empty.
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		// After a timeout the condition is checked once more, so a late success still passes and a
		// real timeout fails here.
		assertTrue(condition.getAsBoolean());
	}

	/** The console text of the launch's first process, once it holds the given text. */
	private static String console(ILaunch launch, String expected) throws InterruptedException
	{
		// The process and its console appear asynchronously after launch returns, so both are
		// waited for before the cast.
		waitFor(() -> launch.getProcesses().length > 0 && DebugUITools.getConsole(launch.getProcesses()[0]) != null);
		TextConsole console = (TextConsole) DebugUITools.getConsole(launch.getProcesses()[0]);
		waitFor(() -> console.getDocument().get().contains(expected));
		return console.getDocument().get();
	}

	/** The text of the "is ready" link an app packaging's popup holds, or null. */
	public static String readyText(org.eclipse.swt.widgets.Control control)
	{
		// Depth-first search: a Link yields its text only if it contains "is ready", a Composite
		// searches its children, and any other control yields null.
		if (control instanceof org.eclipse.swt.widgets.Link)
		{
			String text = ((org.eclipse.swt.widgets.Link) control).getText();
			return text.contains("is ready") ? text : null; //$NON-NLS-1$
		}
		String found = null;
		for (org.eclipse.swt.widgets.Control child : control instanceof org.eclipse.swt.widgets.Composite
				? ((org.eclipse.swt.widgets.Composite) control).getChildren() : new org.eclipse.swt.widgets.Control[0])
		{
			// Once a match is found, the later children are skipped and the first match is
			// returned.
			found = found == null ? readyText(child) : found;
		}
		return found;
	}

	/**
	 * Creates an unsaved working copy named after the type and points it at the Fruit project.
	 */
	private static ILaunchConfigurationWorkingCopy configuration(String type) throws Exception
	{
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(TYPES + type + ".launchConfigurationType").newInstance(null, type); //$NON-NLS-1$
		configuration.setAttribute("ATTR_PROJECT_NAME", "Fruit"); //$NON-NLS-1$ //$NON-NLS-2$
		return configuration;
	}

	@Test
	void theIPhoneSimulatorLaunchBuildsTheAppAndShowsItsLog() throws Exception
	{
		ILaunchConfigurationWorkingCopy configuration = configuration("simulator"); //$NON-NLS-1$
		configuration.setAttribute("sim_device", "iPhone"); //$NON-NLS-1$ //$NON-NLS-2$
		String log = console(configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor()), "apple ready"); //$NON-NLS-1$
		assertTrue(log.contains("Installing Fruit on the simulator"), log); //$NON-NLS-1$
		assertTrue(project.getFile("build/iphone/build/simulator/Fruit.app").getLocation().toFile().isFile()); //$NON-NLS-1$
	}

	@Test
	void debuggingOnTheSimulatorConnectsADebugTarget() throws Exception
	{
		ILaunch launch = configuration("simulator").launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor()); //$NON-NLS-1$
		waitFor(() -> launch.getDebugTargets().length == 1);
		assertFalse(launch.getDebugTargets()[0].isTerminated());
		launch.getDebugTargets()[0].terminate();
		waitFor(launch::isTerminated);
	}

	@Test
	void theAdHocPackagerWritesTheIpaIntoTheChosenFolderAndSaysSo() throws Exception
	{
		File folder = Files.createTempDirectory("adhoc").toFile(); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy configuration = configuration("adhoc.packager"); //$NON-NLS-1$
		configuration.setAttribute("distribute_path", folder.getPath()); //$NON-NLS-1$
		configuration.setAttribute("output_format", "IPA"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("uuid", "22222222-2222-2222-2222-222222222222"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		Display display = Display.getCurrent();
		boolean[] closed = new boolean[1];
		String[] ready = new String[1];
		Runnable closeToast = new Runnable()
		{
			// Runs on the UI thread every 100 ms and re-arms itself each time.
			public void run()
			{
				for (Shell shell : display.getShells())
				{
					// The success toast is matched by its title, closed and recorded.
					if (shell.isVisible() && shell.getText().equals(Messages.IOSPackagerLaunchConfigurationDelegate_successToastTitle))
					{
						closed[0] = true;
						shell.close();
						// Skips the ready-text search on the shell that was just closed.
						continue;
					}
					String text = shell.isVisible() ? readyText(shell) : null;
					// Keeps the last ready text seen, so a later pass that finds nothing does not
					// clear it.
					ready[0] = (text != null) ? text : ready[0];
				}
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, closeToast);
		// Both the toast and the ready popup must be seen before the timer is cancelled.
		waitFor(() -> closed[0] && ready[0] != null);
		display.timerExec(-1, closeToast);
		// the "Packaging Complete" popup names the package's type and the app
		assertTrue(ready[0].startsWith("The iOS package of Fruit is ready."), ready[0]); //$NON-NLS-1$
		assertTrue(new File(folder, "Fruit.ipa").isFile()); //$NON-NLS-1$
	}

	/** A Titanium iOS Device configuration opens in Run Configurations; one of no project has no provisioning profile, which its tab refuses. */
	@Test
	void runConfigurationsRefuseADeviceConfigurationWithNoProvisioningProfile() throws Exception
	{
		// Saved without a project attribute so the dialog can select it; the project-less case is
		// what the test checks.
		ILaunchConfiguration configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(TYPES + "installer.launchConfigurationType").newInstance(null, "No profile").doSave(); //$NON-NLS-1$ //$NON-NLS-2$
		LaunchConfigurationsDialog dialog = new LaunchConfigurationsDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), DebugUIPlugin.getDefault().getLaunchConfigurationManager().getLaunchGroup(IDebugUIConstants.ID_RUN_LAUNCH_GROUP));
		// Open-on-selection mode shows the tabs of the selected configuration rather than the
		// launch group's tree alone.
		dialog.setOpenMode(LaunchConfigurationsDialog.LAUNCH_CONFIGURATION_DIALOG_OPEN_ON_SELECTION);
		dialog.setInitialSelection(new StructuredSelection(configuration));
		// Non-blocking, so open() returns and the active tab can be read while the dialog is up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		// Read before close(), which disposes the tabs.
		String error = dialog.getActiveTab().getErrorMessage();
		dialog.close();
		// Deleted before the assertion, so a failing check does not leave the saved configuration
		// behind.
		configuration.delete();
		assertEquals(com.solroro.titanium.mobile.ui.iphone.wizard.Messages.IPhoneDistributePage_NoProfileError, error);
	}

	@Test
	void theDeviceInstallerInstallsTheAppOnTheDevice() throws Exception
	{
		ILaunchConfigurationWorkingCopy configuration = configuration("installer"); //$NON-NLS-1$
		configuration.setAttribute("uuid", "11111111-1111-1111-1111-111111111111"); //$NON-NLS-1$ //$NON-NLS-2$
		String log = console(configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor()), "on the device"); //$NON-NLS-1$
		assertTrue(log.contains("Installing Fruit on the device"), log); //$NON-NLS-1$
	}

	/** Debug on iOS Device goes through the wizard's steps to the debugger connected to the app on the device. */
	@Test
	void theDebugOnDeviceWizardConnectsTheDebuggerToTheAppOnTheDevice() throws Exception
	{
		DebugOnDeviceWizard wizard = new DebugOnDeviceWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		MinimizableWizardDialog dialog = new MinimizableWizardDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard, "hidden"); //$NON-NLS-1$
		dialog.setBlockOnOpen(false);
		dialog.open();
		// performFinish returns false while the wizard keeps the dialog open for its steps; the
		// launch configuration is created later.
		assertFalse(wizard.performFinish()); // the wizard stays open on its steps
		waitFor(() -> wizard.getLaunchConfiguration() != null);
		assertEquals(TYPES + "device.launchConfigurationType", wizard.getLaunchConfiguration().getType().getIdentifier()); //$NON-NLS-1$
		// getShell() becomes null once the dialog has closed itself.
		waitFor(() -> dialog.getShell() == null); // closed once the debugger is connected
		// The list was empty before this test, so index 0 is the wizard's launch.
		ILaunch launch = DebugPlugin.getDefault().getLaunchManager().getLaunches()[0];
		assertEquals(1, launch.getDebugTargets().length);
		assertTrue(project.getFile("build/iphone/build/device/Fruit.app").getLocation().toFile().isFile()); //$NON-NLS-1$
	}
}
