/*
 * Runs a Titanium project on the Android emulator in run, debug or profile mode. It first stops
 * other android.simulator launches and optionally clean-builds the project. When the app uses the
 * V8 runtime, it requires an Android SDK of at least 2.3.3, asking the user and possibly
 * installing one, then saving it as sdk_version. In debug or profile mode it reserves a debugger
 * socket and stores its host:port on the launch. It then hands the build to the SDK command
 * handler and waits for the app to be installed.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.android.launching.Messages;
import com.solroro.titanium.mobile.cli.legacy.AndroidLaunchProperties;
import com.solroro.titanium.mobile.launching.TitaniumJSDebugProcess;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.debug.core.util.DebugUtil;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.js.debug.core.internal.model.JSDebugProcess;
import com.aptana.ui.util.UIUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.osgi.framework.Version;

@SuppressWarnings({ "restriction", "deprecation" })
public class AndroidSimulatorLaunchConfigurationDelegate extends
		TitaniumSingleProjectLaunchConfigurationDelegate {

	private static final String LOCALHOST = "127.0.0.1"; //$NON-NLS-1$

	// Set only inside the UI-thread runnable in launch and read after syncExec returns. It is
	// reset to null before each prompt, so a value from an earlier launch cannot pass the check.
	private SDKEntity sdkEntityNeeded;

	// Prefers an exact 2.3.3 SDK and otherwise accepts the latest installed one only if it
	// compares at or above 2.3.3. For example, a latest of "4.4" is returned, "2.2" gives null,
	// and no SDK at all gives null.
	private SDKEntity getMinRequiredSdkVersion() {
		AndroidSDKLocator sdkLocator = AndroidSDKLocator.getInstance();
		SDKEntity minRequiredSdk = sdkLocator
				.findVersion("2.3.3", false);
		if (minRequiredSdk == null) {
			minRequiredSdk = sdkLocator
					.getLatestVersion();
			if (minRequiredSdk == null) {
				return null;
			}
			int compareValue = VersionUtil.compareVersions(minRequiredSdk.getVersion(), "2.3.3"); //$NON-NLS-1$
			if (compareValue >= 0) {
				return minRequiredSdk;
			}
			return null;
		}

		return minRequiredSdk;
	}

	@Override
	public void launch(final ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Stops earlier emulator launches before this one starts; the current launch is passed
		// along in the array.
		TitaniumLaunchConfigurationUtil
				.terminateLaunches(
						"android.simulator", //$NON-NLS-1$
						new ILaunch[] { launch });

		boolean debug = ILaunchManager.DEBUG_MODE.equals(mode);
		if (debug) {
			// Debug mode is refused outright when the debugger has been turned off.
			if (hasDebuggerTurnedOff()) {
				throw new CoreException(new Status(IStatus.ERROR,
						"com.solroro.titanium.core", //$NON-NLS-1$
						500, "", null)); //$NON-NLS-1$
			}
		}
		// before preparing the project, check if
		// "clean" is configured
		boolean doClean = TitaniumLaunchConfigurationUtil
				.getConfigurationCleanBuild(configuration);
		IProject project = TitaniumLaunchConfigurationUtil
				.getConfigurationProject(configuration);

		// The clean build is skipped for a closed or missing project even when it is configured.
		if (doClean && project.isAccessible()) {
			super.cleanBuild(project,
					IncrementalProjectBuilder.CLEAN_BUILD,
					"com.solroro.titanium.core.builder", monitor); //$NON-NLS-1$
		}

		AndroidSDKEntity sdkEntity = AndroidLaunchConfigurationUtil
				.getConfiguredSDK(configuration);
		TitaniumProject tiProject = new TitaniumProject(project);
		ITiAppModel model = tiProject.getTiAppModel();
		// Both must hold: the model can support V8 and the runtime string is exactly "V8".
		boolean v8 = TiAppModelUtil.canSupportV8(model)
				&& "V8".equals(TiAppModelUtil.getAndroidRuntime(model)); //$NON-NLS-1$
		if (v8) {
			Version version = VersionUtil.parseVersion(sdkEntity.getVersion());
			// An unparsable SDK version counts as too old. A configured "2.2" compares below 2.3.3
			// and triggers the prompt.
			if (version == null
					|| version.compareTo(Version.parseVersion("2.3.3")) < 0) {  //$NON-NLS-1$
				sdkEntityNeeded = null;
				// syncExec blocks until the dialog and any install finish, so sdkEntityNeeded is
				// settled before the null check below reads it.
				UIUtils.getDisplay().syncExec(new Runnable() {

					@Override
					public void run() {
						// Declining leaves sdkEntityNeeded null, which ends the launch with the V8
						// requirements error.
						if (!MessageDialog
								.openQuestion(
										UIUtils.getActiveWorkbenchWindow()
												.getShell(),
										Messages.AndroidSimulatorLaunchConfigurationDelegate_IncomptabileSDK_Title,
										MessageFormat
												.format(Messages.AndroidSimulatorLaunchConfigurationDelegate_IncompatibleSDK_Message,
														"2.3.3" //$NON-NLS-1$
												)))
							return;
						SDKEntity sdkEntity = getMinRequiredSdkVersion();
						Version version = (sdkEntity != null) ? VersionUtil
								.parseVersion(sdkEntity.getVersion()) : null;
						// no suitable SDK found: fall through to the install process
						int compareValue = (version != null) ? VersionUtil.compareVersions(
								version.toString(), "2.3.3") : -1; //$NON-NLS-1$
						if (compareValue >= 0) {
							sdkEntityNeeded = sdkEntity;
						} else {
							IStatus status = AndroidSDKTools
									.startAndroidInstallProcess(true, true,
											true, true, true, monitor);
							if (status.isOK()) {
								// After a successful install the lookup is repeated, and it can
								// still return null.
								sdkEntityNeeded = getMinRequiredSdkVersion();
							}
						}
					}
				});
				if (sdkEntityNeeded == null) {
					throw new CoreException(new Status(
							IStatus.ERROR,
							"com.solroro.titanium.mobile", //$NON-NLS-1$
							MessageFormat
									.format(Messages.AndroidSimulatorLaunchConfigurationDelegate_v8_requirements_warning,
											"2.3.3"))); //$NON-NLS-1$
				}
				// Writing sdk_version into the saved configuration makes later launches start with
				// the compatible SDK.
				ILaunchConfigurationWorkingCopy wc = configuration
						.getWorkingCopy();
				wc.setAttribute("sdk_version", //$NON-NLS-1$
						sdkEntityNeeded.getVersion());
				wc.doSave();
			}
		}

		String hostAndPort = null;
		ServerSocket server = null;
		InetSocketAddress socket = null;
		boolean profile = ILaunchManager.PROFILE_MODE.equals(mode);
		// Only debug and profile launches get a debugger endpoint. In run mode hostAndPort, server
		// and socket stay null.
		if (debug || profile) {
			JSLaunchConfigurationHelper.initializeLaunchAttributes(
					configuration, launch);

			// find an open port for the debugger
			int debuggerPort = DebugUtil.getDebuggerPort();

			try {
				// allocate the server socket
				server = DebugUtil.allocateServerSocket(debuggerPort);
				if (!"true".equals(Platform //$NON-NLS-1$
						.getDebugOption("com.aptana.debug.core/debugger_debug"))) { //$NON-NLS-1$
					// The 300000 ms (five minute) accept timeout is left off when the
					// debugger_debug option is "true", so the socket then waits without limit.
					server.setSoTimeout(300000);
				}
			} catch (IOException e) {
				throw new CoreException(
						new Status(
								IStatus.ERROR,
								"com.solroro.titanium.mobile", //$NON-NLS-1$
								Messages.AndroidSimulatorLaunchConfigurationDelegate_SocketAllocationError,
								e));
			}

			InetAddress[] localAddresses = SocketUtil.getLocalAddresses();
			if (localAddresses.length == 0) {
				throw new CoreException(
						new Status(
								IStatus.ERROR,
								"com.solroro.titanium.mobile", //$NON-NLS-1$
								Messages.AndroidSimulatorLaunchConfigurationDelegate_LocalAddressError));
			}
			if (v8) {
				socket = new InetSocketAddress(LOCALHOST, server.getLocalPort());
			} else {
				socket = new InetSocketAddress(localAddresses[0],
						server.getLocalPort());
			}

			// set debug port to environment
			hostAndPort = MessageFormat
					.format("{0}:{1}", socket.getAddress().getHostAddress(), Integer.toString(socket.getPort())); //$NON-NLS-1$
			launch.setAttribute("debugging_host_port", hostAndPort); //$NON-NLS-1$
			// For V8 only the port number is kept. The socket is closed and a null server goes
			// into the launch properties, while other runtimes pass the open socket along.
			if (v8) {
				try {
					server.close();
					server = null;
				} catch (IOException e) {
					throw new CoreException(
							new Status(
									IStatus.ERROR,
									"com.solroro.titanium.mobile", //$NON-NLS-1$
									Messages.AndroidSimulatorLaunchConfigurationDelegate_SocketAllocationError,
									e));
				} finally {
					if(server!=null) { //safety
						server=null;
					}
				}
			}
		}

		MobileUsageUtil.sendLaunchEvent(null, "android", //$NON-NLS-1$
				tiProject, ITitaniumSDKCommandsHandler.LaunchType.SIMULATOR, mode);
		// The command handler is picked by the project's own Titanium SDK version.
		String sdk = TitaniumMobileSDKTools.getProjectSDKVersion(project);
		ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin
				.getCommandHandler(sdk);

		// Trace is the log level when the configuration sets none.
		LogLevel logLevel = TitaniumLaunchConfigurationUtil
				.getConfigurationLogLevel(configuration, LogLevel.Trace);
		// Run the android build command
		JSDebugProcess jsDebugProcess = null;
		// The JS debug process joins the launch before the build starts, so it is already attached
		// when the install finishes.
		if (debug || profile) {
			jsDebugProcess = new TitaniumJSDebugProcess(launch, project.getName(), null);
			launch.addProcess(jsDebugProcess);
		}
		AndroidLaunchProperties launchProperties;

		// The build runs as a development deploy of launch type EMULATOR. Its returned process is
		// what install waiting follows.
		IProcess install = handler.run(project, DeployTarget.ANDROID, mode,
				ITitaniumSDKCommandsHandler.LaunchType.EMULATOR,
				ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT, logLevel,
				configuration, launch, monitor);
		launchProperties = new AndroidLaunchProperties(install, jsDebugProcess, launch,
				project, socket, server, null, v8, mode, false, monitor);
		// Blocks on the install process and uses the bundled socket, debug process and mode to
		// finish the launch.
		AndroidDebugLaunchHelper.waitForApplicationInstall(launchProperties);
	}

	// Protected so subclasses can replace the plugin-wide debugger check.
	protected boolean hasDebuggerTurnedOff() {
		return TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff();
	}
}
