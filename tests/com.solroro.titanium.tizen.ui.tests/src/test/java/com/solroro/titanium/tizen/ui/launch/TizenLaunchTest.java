/*
 * Prepares one Tizen project for the whole class: a shell script and the titanium command line
 * create it on disk, it is opened as a workspace project with the mobile nature, and the SDK
 * folder, keystore path and keystore password are stored in preferences. Two tests launch the
 * project through the emulator and device shortcuts and read the process console until the build
 * reports success. Two more drive the packaging export wizard, with and without the keystore
 * password. Launches are removed after each test, and the stored settings are shared by all tests.
 * waitFor dispatches events of the current Display for up to 30 s and then asserts.
 */
package com.solroro.titanium.tizen.ui.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.tizen.core.ITizenPreferenceConstants;
import com.solroro.titanium.tizen.core.TizenCorePlugin;
import com.solroro.titanium.tizen.ui.launch.shortcuts.EmulatorLaunchShortcut;
import com.solroro.titanium.tizen.ui.launch.shortcuts.TizenDeviceLaunchShortcut;

/**
 * Run As > Tizen Emulator and Tizen Device build the project through the titanium stand-in, which signs
 * the package with the keystore of the preferences and installs it on the device the stand-in sdb lists. The
 * Tizen export wizard packages the project into the folder chosen, and without a keystore password refuses.
 */
class TizenLaunchTest
{
	static IProject project;

	@BeforeAll
	static void projectAndSettings() throws Exception
	{
		// Runs the script named by titanium.makeSDKHome with the TITANIUM_SDK_HOME environment
		// value as its argument; any non-zero exit fails the whole class.
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		// Writes the Tiz project under the workspace root location; the description below sets no
		// location, so project.create uses that same folder under the workspace root.
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "Tiz", "--id", "com.example.tiz", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "tizen", "--workspace-dir", workspace).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Tiz"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Tiz"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TizenCorePlugin.PLUGIN_ID);
		prefs.put(ITizenPreferenceConstants.PREFERENCES_TIZEN_SDK_PATH, System.getProperty("titanium.tizenSDK")); //$NON-NLS-1$
		// The keystore path is an author.p12 file in the workspace root; flush writes both keys to
		// the instance preferences.
		prefs.put(ITizenPreferenceConstants.TIZEN_KEYSTORE_PATH, workspace + "/author.p12"); //$NON-NLS-1$
		prefs.flush();
		// The password goes into secure storage with encryption requested (the true argument),
		// under the node named by the constant.
		SecurePreferencesFactory.getDefault().node(ITizenPreferenceConstants.TIZEN_SECURE_PREF_NODE)
				.put(ITizenPreferenceConstants.TIZEN_KEYSTORE_PASSWORD, "secret", true); //$NON-NLS-1$
	}

	@AfterEach
	void endLaunches() throws Exception
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// console() searches every current launch of a type, so launches left from one test could
		// be read in the next.
		manager.removeLaunches(manager.getLaunches());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// 30 000 ms budget; unlike runUntil in the platform test, a condition still false at the
		// deadline fails the test here.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The console text of the launch of the given type, once it holds the given text. */
	static String console(String typeId, String expected) throws InterruptedException
	{
		// A one-element array, because the lambda can only capture effectively final locals; a
		// later matching launch overwrites an earlier one.
		ILaunch[] found = new ILaunch[1];
		waitFor(() -> {
			for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches())
			{
				try
				{
					// A launch counts only once it has a process and that process has a console,
					// since the console is read right after.
					if (launch.getLaunchConfiguration().getType().getIdentifier().equals(typeId)
							&& launch.getProcesses().length > 0 && DebugUITools.getConsole(launch.getProcesses()[0]) != null)
					{
						found[0] = launch;
					}
				}
				catch (CoreException e)
				{
					// not a configuration launch
				}
			}
			return found[0] != null;
		});
		// The cast to TextConsole gives access to the console's document text.
		TextConsole console = (TextConsole) DebugUITools.getConsole(found[0].getProcesses()[0]);
		// Waits for the expected text, then returns the whole console text at that moment.
		waitFor(() -> console.getDocument().get().contains(expected));
		return console.getDocument().get();
	}

	@Test
	void runAsTizenEmulatorInstallsTheSignedPackageOnTheEmulator() throws Exception
	{
		new EmulatorLaunchShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
		String log = console("com.solroro.titanium.tizen.core.emulator.launchConfigurationType", //$NON-NLS-1$
				"Project built successfully"); //$NON-NLS-1$
		// emulator-26101 is the same device id that sdb reports in TizenPlatformTest.
		assertTrue(log.contains("Launched Tiz on emulator-26101"), log); //$NON-NLS-1$
		// The package file must exist on disk under build/tizen, not only be reported in the log.
		assertTrue(project.getFile("build/tizen/Tiz.wgt").getLocation().toFile().isFile()); //$NON-NLS-1$
	}

	@Test
	void runAsTizenDeviceInstallsOnTheDeviceSdbReports() throws Exception
	{
		new TizenDeviceLaunchShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
		String log = console("com.solroro.titanium.tizen.core.device.launchConfigurationType", //$NON-NLS-1$
				"Project built successfully"); //$NON-NLS-1$
		assertTrue(log.contains("Installing Tiz.wgt on emulator-26101"), log); //$NON-NLS-1$
	}

	/** Opens File > Export > Titanium > Tizen Package on the project and types the output folder. */
	static WizardDialog packagingWizard(String folder) throws Exception
	{
		IWorkbenchWizard wizard = PlatformUI.getWorkbench().getExportWizardRegistry()
				.findWizard("com.solroro.titanium.tizen.ui.packagingWizard").createWizard(); //$NON-NLS-1$
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		// The folder goes into the first Text of the wizard's current page.
		firstText((Composite) dialog.getCurrentPage().getControl()).setText(folder);
		return dialog;
	}

	static Text firstText(Composite parent)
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
	void thePackagingWizardWritesTheSignedPackageToTheChosenFolder() throws Exception
	{
		String folder = ResourcesPlugin.getWorkspace().getRoot().getLocation().append("tizen-dist").toOSString(); //$NON-NLS-1$
		// Opened with an empty folder so the page's refusal can be checked before a valid folder
		// is typed.
		WizardDialog dialog = packagingWizard(""); //$NON-NLS-1$
		// the keystore check passes, the empty folder still refuses
		assertNotNull(dialog.getCurrentPage().getErrorMessage());
		assertTrue(!dialog.getCurrentPage().isPageComplete());
		// No events are dispatched between setting the text and the next check, so the text change
		// itself must update the page's completeness.
		firstText((Composite) dialog.getCurrentPage().getControl()).setText(folder);
		assertTrue(dialog.getCurrentPage().isPageComplete(), dialog.getCurrentPage().getErrorMessage());
		// performFinish may return before packaging is done, so the output file is waited for
		// afterwards.
		assertTrue(dialog.getCurrentPage().getWizard().performFinish());
		dialog.close();
		waitFor(() -> new java.io.File(folder, "Tiz.wgt").isFile()); //$NON-NLS-1$
	}

	@Test
	void withNoKeystorePasswordThePackagingWizardShowsItsError() throws Exception
	{
		ISecurePreferences secure = SecurePreferencesFactory.getDefault().node(ITizenPreferenceConstants.TIZEN_SECURE_PREF_NODE);
		// Removes the password so the wizard must report it missing; it is put back at the end for
		// the other tests.
		secure.remove(ITizenPreferenceConstants.TIZEN_KEYSTORE_PASSWORD);
		WizardDialog dialog = packagingWizard(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		IWizardPage page = dialog.getCurrentPage();
		// The folder given exists, so the only error left to report is the missing keystore
		// password.
		assertEquals(Messages.TizenPackagingComponent_ConfigureKeystorePassword, page.getErrorMessage());
		assertTrue(!page.isPageComplete());
		dialog.close();
		secure.put(ITizenPreferenceConstants.TIZEN_KEYSTORE_PASSWORD, "secret", true); //$NON-NLS-1$
	}
}
