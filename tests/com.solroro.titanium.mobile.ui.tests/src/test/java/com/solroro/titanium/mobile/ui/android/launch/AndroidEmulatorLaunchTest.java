/*
 * Drives Android run, debug, emulator and install launches end to end inside the running
 * workbench. Setup prepares an SDK home once and creates and opens a Titanium project named Droid
 * over files made by the titanium command. Each test starts a launch through a shortcut, a wizard
 * or a launch configuration. It then pumps the SWT event loop with waitFor until the launch, its
 * console text or its debug target appears. Launches are looked up by configuration type with
 * newest. After each test every launch is terminated and removed and the Android SDK preference is
 * restored, so no test inherits another's launches or SDK path.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.TextConsole;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.ITitaniumDeployListener;
import com.solroro.titanium.core.cli.ITitaniumDeployListener.TitaniumDeployStep;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.ui.launching.AndroidSDKStatusHandler;

/**
 * The Android emulator launches, through the shortcut and the launch types the plug-in
 * registers, on the stand-in Android SDK and the titanium command line stand-in.
 */
@org.junit.jupiter.api.TestMethodOrder(org.junit.jupiter.api.MethodOrderer.OrderAnnotation.class)
class AndroidEmulatorLaunchTest
{
	/**
	 * Launch configuration type id of the emulator launch; used both to create configurations and
	 * to pick matching launches out of the launch manager.
	 */
	private static final String SIMULATOR = "com.solroro.titanium.mobile.ui.android.simulator.launchConfigurationType"; //$NON-NLS-1$
	/**
	 * Created once in project() and shared by every test in the class.
	 */
	private static IProject project;

	@BeforeAll
	static void project() throws Exception
	{
		// The script named by the titanium.makeSDKHome property fills the folder in
		// TITANIUM_SDK_HOME; a nonzero exit fails the whole class setup.
		assertEquals(0, new ProcessBuilder("bash", System.getProperty("titanium.makeSDKHome"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getenv("TITANIUM_SDK_HOME")).inheritIO().start().waitFor()); //$NON-NLS-1$
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		// The app files are written straight into the workspace folder, so the project created
		// below opens over them instead of starting empty.
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "Droid", "--id", "com.example.droid", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "android", "--workspace-dir", workspace).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("Droid"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Droid"); //$NON-NLS-1$
		// The nature is set in the description so the project already has it when it is created
		// and opened.
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
	}

	@AfterEach
	void endLaunches() throws Exception
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches())
		{
			// Launches are terminated before removal so processes a test left running stop before
			// the next test starts.
			launch.terminate();
		}
		manager.removeLaunches(manager.getLaunches());
		// Restores the real SDK path, which the no-SDK test replaces with a missing folder.
		androidSDK(System.getProperty("titanium.androidSDK")); //$NON-NLS-1$
	}

	/**
	 * Writes the path and then has the SDK manager rescan with the Android locator, so the new
	 * path takes effect even without a preference listener.
	 */
	private static void androidSDK(String path) throws Exception
	{
		InstanceScope.INSTANCE.getNode("com.solroro.titanium.mobile").put("ANDROID_SDK_PATH", path); //$NON-NLS-1$ //$NON-NLS-2$
		// other tests may have dropped the preference node the SDK manager listens on
		TitaniumCorePlugin.getDefault().getSDKManager().update(AndroidSDKLocator.class);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Each wait is capped at 60 seconds.
		long deadline = System.currentTimeMillis() + 60000;
		// Pumps the UI thread's queue and sleeps 20 ms only when no event was waiting;
		// Display.getCurrent() is non-null only on the UI thread, so callers must run there.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		// The condition is checked once more after the loop, so a timeout surfaces as an assertion
		// failure.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns the last launch in the manager's list whose configuration has the given type, or
	 * null when none matches.
	 */
	private static ILaunch newest(String typeId)
	{
		ILaunch found = null;
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches())
		{
			try
			{
				if (launch.getLaunchConfiguration().getType().getIdentifier().equals(typeId))
				{
					// The loop keeps overwriting, so the latest matching launch in list order wins
					// over earlier ones.
					found = launch;
				}
			}
			catch (CoreException e)
			{
				// not a configuration launch
			}
		}
		return found;
	}

	/** The console text of the launch's first process, once it holds the given text. */
	private static String console(ILaunch launch, String expected) throws InterruptedException
	{
		// The process's console is created only after the process itself, so both are awaited
		// before the cast below.
		waitFor(() -> launch.getProcesses().length > 0 && DebugUITools.getConsole(launch.getProcesses()[0]) != null);
		TextConsole console = (TextConsole) DebugUITools.getConsole(launch.getProcesses()[0]);
		// Returns the whole console text once the expected fragment appears; callers assert on
		// other lines in it.
		waitFor(() -> console.getDocument().get().contains(expected));
		return console.getDocument().get();
	}

	@Test
	void runAsAndroidEmulatorBuildsAndFiltersTheLogByTheChosenLevel() throws Exception
	{
		androidSDK(System.getProperty("titanium.androidSDK")); //$NON-NLS-1$
		// The shortcut picks the project from the selection, just as a Run As menu click would.
		new AndroidSimulatorLaunchShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
		// the debug UI registers a pending launch while it builds, and the launch with the process after it
		waitFor(() -> newest(SIMULATOR) != null && newest(SIMULATOR).getProcesses().length > 0);
		String info = console(newest(SIMULATOR), "[INFO][TiApplication]"); //$NON-NLS-1$
		assertTrue(info.contains("Project built successfully"), info); //$NON-NLS-1$
		// At the default log level, trace and debug lines must be filtered out of the console.
		assertFalse(info.contains("[TRACE]") || info.contains("[DEBUG]"), info); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(project.getFile("build/android/bin/Droid.apk").getLocation().toFile().isFile()); //$NON-NLS-1$

		// Reuses the configuration the shortcut created; only the log level changes, and doSave
		// followed by launch starts a second, separate launch.
		ILaunchConfigurationWorkingCopy configuration = newest(SIMULATOR).getLaunchConfiguration().getWorkingCopy();
		configuration.setAttribute("ATTR_LOG_LEVEL", "Trace"); //$NON-NLS-1$ //$NON-NLS-2$
		String trace = console(configuration.doSave().launch(ILaunchManager.RUN_MODE, new NullProgressMonitor()),
				"[TRACE][KrollRuntime]"); //$NON-NLS-1$
		// At Trace level debug lines pass the filter as well.
		assertTrue(trace.contains("[DEBUG][TiRootActivity]"), trace); //$NON-NLS-1$
	}

	/** Run As > Android Device installs through the stand-in, and the install steps reach the deploy manager. */
	@Test
	void runAsAndroidDeviceReportsTheInstall() throws Exception
	{
		androidSDK(System.getProperty("titanium.androidSDK")); //$NON-NLS-1$
		// Copy-on-write because the listener may be called off the UI thread while the test reads
		// the list there.
		List<TitaniumDeployStep> steps = new CopyOnWriteArrayList<TitaniumDeployStep>();
		ITitaniumDeployListener listener = new ITitaniumDeployListener()
		{
			public void stateChanged(ILaunch launch, TitaniumDeployStep step)
			{
				steps.add(step);
			}

			public void error(ILaunch launch, TitaniumDeployError error, String additionalInfo)
			{
			}
		};
		// Registered before the shortcut runs so that no early deploy step is missed.
		TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().addListener(listener);
		new AndroidDeviceLaunchShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
		String installer = IAndroidLaunchConfigurationUIConstants.ID_ANDROID_INSTALLER_RUN_LAUNCH_CONFIGURATION_TYPE;
		waitFor(() -> newest(installer) != null && newest(installer).getProcesses().length > 0);
		console(newest(installer), "Application installed"); //$NON-NLS-1$
		// The console line can appear before the listener receives the final step, so the step
		// gets its own wait.
		waitFor(() -> steps.contains(TitaniumDeployStep.APPLICATION_INSTALLED));
		TitaniumCorePlugin.getDefault().getDeployOnDeviceManager().removeListener(listener);
		assertTrue(steps.contains(TitaniumDeployStep.INSTALLING_APPLICATION), steps.toString());
		// a [DEBUG] line, which the console (at the Info level) does not show, still reaches the stream listener
		assertTrue(steps.contains(TitaniumDeployStep.DEVICE_CONNECTED), steps.toString());
	}

	/** Debug on Android Device goes through the wizard's steps to the debugger connected on the device. */
	@Test
	@org.junit.jupiter.api.Order(0)
	void theDebugOnDeviceWizardConnectsTheDebuggerOnTheDevice() throws Exception
	{
		androidSDK(System.getProperty("titanium.androidSDK")); //$NON-NLS-1$
		String workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		// Creates a second app under its own name so the runtime edit below leaves Droid unchanged
		// for the other tests.
		assertEquals(0, new ProcessBuilder("titanium", "create", "--name", "DroidV8", "--id", "com.example.v8", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"--platforms", "android", "--workspace-dir", workspace).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		java.nio.file.Path tiapp = java.nio.file.Paths.get(workspace, "DroidV8", "tiapp.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		// Replacing the closing root tag inserts the runtime property as the last child of the
		// root element; this happens before the project is created.
		java.nio.file.Files.writeString(tiapp, java.nio.file.Files.readString(tiapp).replace("</ti:app>", //$NON-NLS-1$
				"<property name=\"ti.android.runtime\">v8</property></ti:app>")); //$NON-NLS-1$
		IProject v8 = ResourcesPlugin.getWorkspace().getRoot().getProject("DroidV8"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("DroidV8"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		v8.create(description, null);
		v8.open(null);
		// the wizard reports the install itself: no "Application installed" dialog may stay open over later tests
		org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE.getNode("com.aptana.ui") //$NON-NLS-1$
				.putBoolean("androidDebugInstallationNotification", true); //$NON-NLS-1$
		org.eclipse.jface.wizard.WizardDialog dialog = new org.eclipse.jface.wizard.WizardDialog(
				org.eclipse.ui.PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new com.solroro.titanium.mobile.ui.android.wizard.DebugOnDeviceWizard(v8,
						(com.solroro.titanium.mobile.android.AndroidSDKEntity) AndroidSDKLocator.getDefaultVersion()));
		// Non-blocking, so this test keeps control of the UI thread and can pump events while the
		// wizard works.
		dialog.setBlockOnOpen(false);
		dialog.open();
		String debugger = IAndroidLaunchConfigurationUIConstants.ID_ANDROID_INSTALLER_DEBUG_LAUNCH_CONFIGURATION_TYPE;
		// Waits until the debug installer launch has exactly one debug target.
		waitFor(() -> newest(debugger) != null && newest(debugger).getDebugTargets().length == 1);
		// the wizard closes once the debugger is connected
		waitFor(() -> dialog.getShell() == null);
		// The launch is ended here and awaited, so the after-each cleanup does not find a live
		// debugger.
		newest(debugger).terminate();
		waitFor(newest(debugger)::isTerminated);
	}

	@Test
	void debugAsAndroidEmulatorConnectsADebugTargetThatCanBeTerminated() throws Exception
	{
		// Builds the configuration directly, without the shortcut, and launches the unsaved
		// working copy in debug mode.
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(SIMULATOR);
		ILaunchConfigurationWorkingCopy configuration = type.newInstance(null, "Droid debug"); //$NON-NLS-1$
		configuration.setAttribute("ATTR_PROJECT_NAME", "Droid"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("sdk_version", "2.3.3"); //$NON-NLS-1$ //$NON-NLS-2$
		ILaunch launch = configuration.launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		waitFor(() -> launch.getDebugTargets().length == 1);
		// The target must still be live before termination is requested, otherwise the final wait
		// would prove nothing.
		assertFalse(launch.getDebugTargets()[0].isTerminated());
		launch.getDebugTargets()[0].terminate();
		waitFor(launch::isTerminated);
	}

	@Test
	void theEmulatorLaunchRunsTheSdkEmulatorUntilItIsEnded() throws Exception
	{
		// Uses the plain emulator launch type, which starts the SDK emulator rather than building
		// the app.
		ILaunchConfigurationWorkingCopy configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(IAndroidLaunchConfigurationUIConstants.ID_ANDROID_EMULATOR_LAUNCH_CONFIGURATION_TYPE)
				.newInstance(null, "Emulator"); //$NON-NLS-1$
		configuration.setAttribute("ATTR_PROJECT_NAME", "Droid"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("sdk_version", "2.3.3"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("screen_type", "HVGA"); //$NON-NLS-1$ //$NON-NLS-2$
		ILaunch launch = configuration.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		// The emulator's console output must name the screen type set on the configuration.
		assertTrue(console(launch, "[INFO][Emulator]").contains("HVGA")); //$NON-NLS-1$ //$NON-NLS-2$
		IProcess emulator = launch.getProcesses()[0];
		assertFalse(emulator.isTerminated());
		// Ending the launch must also end the emulator process it started.
		launch.terminate();
		waitFor(emulator::isTerminated);
	}

	@Test
	void withNoAndroidSdkTheLaunchFailsWithTheStatusTheSdkHandlerShows() throws Exception
	{
		// Points the SDK preference at a folder named no-android-sdk under the temp directory,
		// which the test expects to hold no SDK.
		androidSDK(new Path(System.getProperty("java.io.tmpdir")).append("no-android-sdk").toOSString()); //$NON-NLS-1$ //$NON-NLS-2$
		ILaunchConfiguration configuration = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(SIMULATOR).newInstance(null, "No SDK").doSave(); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
		workingCopy.setAttribute("ATTR_PROJECT_NAME", "Droid"); //$NON-NLS-1$ //$NON-NLS-2$
		CoreException failure = null;
		try
		{
			workingCopy.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		}
		catch (CoreException e)
		{
			failure = e;
		}
		// The launch must fail with status code 401, and the debug plugin must map that status to
		// the Android SDK status handler.
		assertEquals(401, failure.getStatus().getCode());
		assertTrue(DebugPlugin.getDefault().getStatusHandler(failure.getStatus()) instanceof AndroidSDKStatusHandler);
	}
}
