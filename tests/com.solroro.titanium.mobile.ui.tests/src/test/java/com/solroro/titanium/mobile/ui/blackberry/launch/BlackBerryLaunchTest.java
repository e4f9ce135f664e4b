/*
 * Exercises the BlackBerry tooling in the workbench: the simulator shortcut's build and deploy,
 * its prompt when no simulator IP is set, the packaging export wizard's page checks and output,
 * and the run-on-device wizard's installer launch. Setup runs once to create and open the Berry
 * project and set the NDK path preference. Tests then write the shared plug-in preference node and
 * the secure storage node. After each test, launches are removed and the simulator IP is cleared.
 * Waits go through runUntil, which returns the condition's last value instead of asserting, so a
 * test can also check that something does not happen.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;

import com.solroro.titanium.mobile.ui.blackberry.wizard.BlackBerryRunOnDeviceWizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Run As > BlackBerry Simulator builds through the titanium stand-in with the stand-in NDK and deploys to
 * the simulator IP of the BlackBerry preferences; without one, it asks for it and does not launch. The
 * BlackBerry export wizard writes the signed .bar to the folder chosen, and refuses an empty keystore password.
 * The run-on-device wizard runs the installer launch on the device of its page.
 */
class BlackBerryLaunchTest
{
	private static final String SIMULATOR = IBlackBerryLaunchConfigurationUIConstants.ID_BLACKBERRY_SIMULATOR_LAUNCH_CONFIGURATION_TYPE;
	private static IProject project;
	/**
	 * Instance-scope node of the mobile plug-in; tests write device, simulator and NDK settings
	 * here for the code under test to read.
	 */
	private static IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
	/**
	 * Secure storage node from which the packaging page reads the keystore password.
	 */
	private static ISecurePreferences secure = SecurePreferencesFactory.getDefault().node("com/solroro/titanium/blackberry"); //$NON-NLS-1$

	@BeforeAll
	static void project() throws Exception
	{
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "Berry", "--id", "com.example.berry", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "blackberry", "--workspace-dir", workspace).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Berry"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Berry"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
		// The NDK path sits beside the folder named by titanium.tizenSDK, e.g. /opt/sdks/tizen
		// becomes /opt/sdks/blackberry-ndk.
		prefs.put("BLACKBERRY_NDK_PATH", Path.fromOSString(System.getProperty("titanium.tizenSDK")) //$NON-NLS-1$ //$NON-NLS-2$
				.removeLastSegments(1).append("blackberry-ndk").toOSString()); //$NON-NLS-1$
	}

	@AfterEach
	void endLaunches() throws Exception
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Clearing the launches keeps launch() from returning a previous test's launch.
		manager.removeLaunches(manager.getLaunches());
		// Removed so that a test which sets the IP does not leak it into the test that needs none.
		prefs.remove("BLACKBERRY_SIMULATOR_IP"); //$NON-NLS-1$
	}

	/**
	 * Pumps UI events, sleeping 20 ms when the queue is empty, until the condition holds or millis
	 * pass; it must run on the UI thread.
	 */
	private static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		return condition.getAsBoolean();
	}

	private static ILaunch launch()
	{
		return launch(SIMULATOR);
	}

	/**
	 * Returns the first launch in the manager's order whose configuration has the given type, or
	 * null.
	 */
	private static ILaunch launch(String typeId)
	{
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches())
		{
			try
			{
				if (launch.getLaunchConfiguration().getType().getIdentifier().equals(typeId))
				{
					return launch;
				}
			}
			catch (CoreException e)
			{
				// not a configuration launch
			}
		}
		return null;
	}

	@Test
	void runAsBlackBerrySimulatorBuildsAndDeploysToTheSimulatorIP() throws Exception
	{
		prefs.put("BLACKBERRY_SIMULATOR_IP", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
		new BlackberrySimulatorLaunchShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
		// The console exists only after the process, so launch, process and console are all
		// awaited together.
		assertTrue(runUntil(() -> launch() != null && launch().getProcesses().length > 0
				&& DebugUITools.getConsole(launch().getProcesses()[0]) != null, 30000));
		TextConsole console = (TextConsole) DebugUITools.getConsole(launch().getProcesses()[0]);
		assertTrue(runUntil(() -> console.getDocument().get().contains("Project built successfully"), 30000)); //$NON-NLS-1$
		// The deploy line must name the IP taken from the preference set above.
		assertTrue(console.getDocument().get().contains("Deploying Berry.bar to the simulator at 127.0.0.1"), //$NON-NLS-1$
				console.getDocument().get());
	}

	@Test
	void withoutASimulatorIPTheShortcutAsksForOneAndDoesNotLaunch() throws Exception
	{
		// One-element array so the timer's lambda can hand the found shell back to the test.
		Shell[] asked = new Shell[1];
		// The timer fires 500 ms later in whatever event loop is running on the UI thread,
		// including a dialog's; it closes any shell titled like the missing-configuration prompt.
		Display.getCurrent().timerExec(500, () -> {
			for (Shell shell : Display.getCurrent().getShells())
			{
				if (Messages.BlackberrySimulatorLaunchShortcut_missingConfigurationsTitle.equals(shell.getText()))
				{
					asked[0] = shell;
					shell.close();
				}
			}
		});
		// Called with no simulator IP set, since endLaunches removed it after the previous test.
		new BlackberrySimulatorLaunchShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
		assertTrue(asked[0] != null);
		// Over two seconds no simulator launch may appear, so runUntil must return false.
		assertTrue(!runUntil(() -> launch() != null, 2000));
	}

	/** Opens File > Export > Titanium > BlackBerry Package on the project and types the output folder. */
	private static WizardDialog packagingWizard(String folder) throws Exception
	{
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.solroro.titanium.mobile.ui.blackberry.packagingWizard").createWizard(); //$NON-NLS-1$
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The first Text in the page's control tree is typed into as the output folder.
		firstText((Composite) dialog.getCurrentPage().getControl()).setText(folder);
		return dialog;
	}

	/**
	 * Depth-first over the children in order; returns the first Text found, or null if there is
	 * none.
	 */
	private static Text firstText(Composite parent)
	{
		for (Control child : parent.getChildren())
		{
			Text text = child instanceof Text ? (Text) child
					: child instanceof Composite ? firstText((Composite) child) : null;
			if (text != null)
			{
				return text;
			}
		}
		return null;
	}

	@Test
	void thePackagingWizardWritesTheSignedBarToTheChosenFolder() throws Exception
	{
		// The third argument stores the password encrypted in secure storage.
		secure.put("BLACKBERRY_KEYSTORE_PASSWORD", "secret", true); //$NON-NLS-1$ //$NON-NLS-2$
		String folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("bb-dist").toOSString(); //$NON-NLS-1$
		// Opened with an empty folder so the folder error can be checked while the keystore check
		// already passes.
		WizardDialog dialog = packagingWizard(""); //$NON-NLS-1$
		// the keystore check passes, the empty folder still refuses
		assertEquals(com.solroro.titanium.mobile.ui.Messages.AbstractPackageConfigurationComponent_invalidLocation,
				dialog.getCurrentPage().getErrorMessage());
		assertTrue(!dialog.getCurrentPage().isPageComplete());
		firstText((Composite) dialog.getCurrentPage().getControl()).setText(folder);
		assertTrue(dialog.getCurrentPage().isPageComplete(), dialog.getCurrentPage().getErrorMessage());
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		dialog.close();
		// Packaging runs after finish, so the .bar file is awaited for up to 30 seconds.
		assertTrue(runUntil(() -> new java.io.File(folder, "Berry.bar").isFile(), 30000)); //$NON-NLS-1$
	}

	@Test
	void thePackagingWizardRefusesAnEmptyKeystorePassword() throws Exception
	{
		// Without a stored password the page must report it as missing.
		secure.remove("BLACKBERRY_KEYSTORE_PASSWORD"); //$NON-NLS-1$
		// A real folder is given so the missing password is the only thing left to fail.
		WizardDialog dialog = packagingWizard(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		assertEquals(com.solroro.titanium.mobile.ui.blackberry.wizard.Messages.BlackBerryPackagingPage_missingKeystorePassword,
				dialog.getCurrentPage().getErrorMessage());
		assertTrue(!dialog.getCurrentPage().isPageComplete());
		dialog.close();
	}

	@Test
	void theRunOnDeviceWizardRunsTheInstallerOnTheDevice() throws Exception
	{
		prefs.put("BLACKBERRY_DEVICE_IP", "127.0.0.2"); //$NON-NLS-1$ //$NON-NLS-2$
		// tiapp.xml, a file that exists in the project, is given as the debug token path.
		prefs.put("BLACKBERRY_DEBUG_TOKEN_PATH", project.getFile("tiapp.xml").getLocation().toOSString()); //$NON-NLS-1$ //$NON-NLS-2$
		BlackBerryRunOnDeviceWizard wizard = new BlackBerryRunOnDeviceWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// With device IP and token already in the preferences, the page must be complete as soon
		// as it opens.
		assertTrue(dialog.getCurrentPage().isPageComplete(), dialog.getCurrentPage().getErrorMessage());
		assertTrue(wizard.performFinish());
		dialog.close();
		String installer = "com.solroro.titanium.mobile.blackberry.installer.launchConfigurationType"; //$NON-NLS-1$
		assertTrue(runUntil(() -> launch(installer) != null && launch(installer).getProcesses().length > 0
				&& DebugUITools.getConsole(launch(installer).getProcesses()[0]) != null, 30000));
		TextConsole console = (TextConsole) DebugUITools.getConsole(launch(installer).getProcesses()[0]);
		// The installer's console must report deploying to the device IP set above.
		assertTrue(runUntil(() -> console.getDocument().get().contains("Deploying Berry.bar to the device at 127.0.0.2"), 30000), //$NON-NLS-1$
				console.getDocument().get());
	}
}
