/*
 * Installs the project's app on an Android device through the command handler that matches the
 * project's SDK version, and in debug or profile mode also attaches a JavaScript debug process and
 * a device log process. All precondition checks run before anything starts: debugger turned off,
 * SDK below the debug or profile minimum, and a non-V8 runtime in debug mode. Each failing check
 * throws a CoreException. Next a usage event is sent, the installer process is started and added
 * to the launch, and any debug wiring follows. A debug event listener ties the log process's
 * lifetime to the debug process. Last, the installer's output is fed to a stream listener that
 * reports to the deploy-on-device manager.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.android.launching.Messages;
import com.solroro.titanium.mobile.cli.AndroidInstallAppStreamListener;
import com.solroro.titanium.mobile.cli.legacy.AndroidLaunchProperties;
import com.solroro.titanium.mobile.launching.TitaniumJSDebugProcess;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.js.debug.core.internal.model.JSDebugProcess;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;

public class AndroidInstallerLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{
	private static final String LOCALHOST = "127.0.0.1"; //$NON-NLS-1$

	/**
	 * The debugger is reached on this local port. The same port is published to the launch in the
	 * form "adb:<port>".
	 */
	private static final int DEBUG_PORT = 9419;

	/**
	 * These minimums are compared as version strings through VersionUtil.compareVersions, not as
	 * plain text.
	 */
	private static final String MINIMUM_DEBUG_SDK = "3.0.0";
	
	private static final String MINIMUM_PROFILE_SDK = "3.1.0"; //$NON-NLS-1$

	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		boolean debug = ILaunchManager.DEBUG_MODE.equals(mode);
		boolean profile = ILaunchManager.PROFILE_MODE.equals(mode);
		// bail out if the debugger has been turned off
		if (debug && TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			// The status has error code 500 and an empty message, and it is thrown before any
			// project or SDK lookup happens.
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 500, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		// verify if project SDK version is supported for debugging
		// Check to make sure that we aren't trying to debug an unsupported version
		SDKEntity projectSDK = TitaniumMobileSDKTools.getProjectSDK(project);
		// A null project SDK skips this check. For example, debugging with SDK 2.1.4 compares
		// below 3.0.0 and fails, while 3.0.0 passes.
		if (debug && (projectSDK != null && VersionUtil.compareVersions(projectSDK.getVersion(), MINIMUM_DEBUG_SDK) < 0))
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, //$NON-NLS-1$
					MessageFormat.format(
							Messages.AndroidInstallerLaunchConfigurationDelegate_ERR_NotMatchMinimumSDK,
							MINIMUM_DEBUG_SDK), null));
		}
		// verify if project supports profile mode
		if (profile && (projectSDK != null && VersionUtil.compareVersions(projectSDK.getVersion(), MINIMUM_PROFILE_SDK)< 0)) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, MessageFormat.format( //$NON-NLS-1$
					Messages.AndroidInstallerLaunchConfigurationDelegate_ERR_ProfilerNotMatchMinimumSDK,
					MINIMUM_PROFILE_SDK), null));
		}
		AndroidSDKEntity sdkEntity = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);
		TitaniumProject tiProject = new TitaniumProject(project);
		ITiAppModel tiAppModel = tiProject.getTiAppModel();
		// The app counts as V8 only when the tiapp model can support V8 and its Android runtime is
		// exactly "V8". Any other runtime value rejects debug mode.
		boolean isV8 = TiAppModelUtil.canSupportV8(tiAppModel) && "V8".equals(TiAppModelUtil.getAndroidRuntime(tiAppModel)); //$NON-NLS-1$
		if (debug && !isV8) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, //$NON-NLS-1$
					Messages.AndroidInstallerLaunchConfigurationDelegate_ERR_DebugNotSupported, null));
		}
		monitor
				.beginTask(Messages.AndroidInstallerLaunchConfigurationDelegate_Installing_Message, IProgressMonitor.UNKNOWN);
		if (monitor.isCanceled())
		{
			// A cancelled monitor returns before any usage event is sent or any process is
			// started.
			return;
		}
		
		// The address stays null in run mode, and it is only used on the debug and profile path
		// below.
		InetSocketAddress debugPortAddress = null;
		if (debug || profile) {			
			JSLaunchConfigurationHelper.initializeLaunchAttributes(configuration, launch);
			// With the current port this produces "adb:9419", which is stored on the launch as
			// "debugging_host_port".
			String debuggerHostPort = MessageFormat.format("adb:{0}", Integer.toString(DEBUG_PORT)); //$NON-NLS-1$
			debugPortAddress = new InetSocketAddress(LOCALHOST, DEBUG_PORT);
			launch.setAttribute("debugging_host_port", debuggerHostPort); //$NON-NLS-1$
			// Debug and profile runs are recorded as a device launch event, while a plain run is
			// recorded as an install event with app ID, name, and GUID.
			MobileUsageUtil.sendLaunchEvent(null, "android", tiProject, ITitaniumSDKCommandsHandler.LaunchType.DEVICE, mode); //$NON-NLS-1$
		}
		else
		{
			MobileUsageUtil.sendInstallEvent(null, "android", null, tiProject.getAppID(), //$NON-NLS-1$
					tiProject.getAppName(), tiProject.getGUID());
		}
		try
		{
			// Asks the handler to create the installer process
			ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin.getCommandHandler(projectSDK.getVersion());
			// The handler is chosen by the project SDK version, and the OS process it returns is
			// wrapped by DebugPlugin.newProcess so the launch can track and show it.
			Process osProcess = handler.installOnDevice(project, DeployTarget.ANDROID, configuration, mode, launch, monitor);
			final IProcess appInstallProcess = DebugPlugin.newProcess(launch, osProcess,
					Messages.AndroidInstallerLaunchConfigurationDelegate_InstallerProcess_Label);
			launch.addProcess(appInstallProcess);
			// Add the debug part if necessary
			if (debug || profile)
			{
				final JSDebugProcess debugProcess = new TitaniumJSDebugProcess(launch, project.getName(), null);
				// The installer process, debug process, debugger address, V8 flag, and mode are
				// passed together to the debug launch helper, before the log process is started.
				AndroidDebugLaunchHelper.waitForApplicationInstall(new AndroidLaunchProperties(appInstallProcess, 
						debugProcess, launch, project, debugPortAddress, null, osProcess, isV8, mode, true, monitor));
				
				// The device log process is started only after the helper call returns, and it is
				// kept in a final local so the listener below can stop it.
				final IProcess process = startDebugOnDeviceLogProcess(project, sdkEntity, configuration, launch);
				DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener() {
					
					@Override
					public void handleDebugEvents(DebugEvent[] events) {
						for (DebugEvent event : events)
						{
							// The source is compared by identity, so only the termination of this
							// launch's own debug process stops the log process.
							if (event.getKind() == DebugEvent.TERMINATE && event.getSource() == debugProcess)
							{
								try {
									// The listener unregisters itself before terminating the log
									// process, so it acts at most once; the return then skips the
									// remaining events.
									DebugPlugin.getDefault().removeDebugEventListener(this);
									process.terminate();
									return;
								} catch (CoreException e) {
									// If termination fails, the error is logged and the loop
									// continues with the remaining events; the listener has
									// already been removed at this point.
									IdeLog.logError(TitaniumCorePlugin.getDefault(),e);
								}
							}
						}
					}
				});
			}
			IStreamListener installerStreamListener = new AndroidInstallAppStreamListener(launch, TitaniumCorePlugin
					.getDefault().getDeployOnDeviceManager());
			// The listener is attached to the installer's standard output, after any debug wiring
			// has been set up.
			appInstallProcess.getStreamsProxy().getOutputStreamMonitor().addListener(installerStreamListener);
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.AndroidInstallerLaunchConfigurationDelegate_Launch_Error, e));
		}
		finally
		{
			monitor.done();
		}
	}
	
	/**
	 * Starts the logcat process that captures the device log while debugging.
	 * @param project
	 * @param sdkEntity
	 * @param configuration
	 * @param launch 
	 */
	private IProcess startDebugOnDeviceLogProcess(IProject project, AndroidSDKEntity sdkEntity, ILaunchConfiguration configuration, ILaunch launch)
			throws CoreException, IOException {
		// The log command is made of the emulator tool path, "logcat", the Android SDK path, and
		// "-d".
		Process osProcess = TitaniumSDKTools.run(new String[] { AndroidSDKTools.getAndroidEmulatorToolPath(project).toOSString(),
					 "logcat", sdkEntity.getPath().toOSString(), "-d" }); //$NON-NLS-1$ //$NON-NLS-2$

		// Besides the log level, which defaults to the name of LogLevel.Info, the process is
		// marked with "IS_INDEPENDENT_LAUNCH" set to "true".
		final IProcess process = new AndroidLogLevelFilterConsoleProcess(launch, osProcess,
				Messages.AndroidInstallerLaunchConfigurationDelegate_DebugOnDeviceLogProcess_lbl, 
				CollectionsUtil.newMap(
				"ATTR_LOG_LEVEL", //$NON-NLS-1$
				configuration.getAttribute("ATTR_LOG_LEVEL", LogLevel.Info.name()), //$NON-NLS-1$
				"IS_INDEPENDENT_LAUNCH", //$NON-NLS-1$
				Boolean.TRUE.toString()
				));
		return process;
	}
}
