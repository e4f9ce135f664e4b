/*
 * Installs an iOS app through a subclass-supplied process, then attaches a JavaScript debugger or
 * profiler to the running app. runOnDevice drives the whole sequence: it waits for the installer
 * to exit, opens a server socket, and polls discovery until the app announces itself. It then asks
 * the app to connect back to that socket and wraps the accepted socket in a debug target. The
 * listener on installer output reports progress to the shared deploy manager throughout. Several
 * static and protected helpers cover SDK lookup, the DEVELOPER_DIR environment, socket cleanup,
 * simulator shutdown and certificate names.
 */
package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumDeployListener;
import com.solroro.titanium.core.cli.ITitaniumDeployManager;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumAppURIMapper;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.launching.TitaniumDebuggerDiscovery;
import com.solroro.titanium.mobile.launching.TitaniumJSDebugProcess;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ProcessStatus;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.debug.core.util.DebugUtil;
import com.aptana.js.debug.core.JSConnectionInitializersRegistry;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.internal.model.DebugConnection;
import com.aptana.js.debug.core.internal.model.JSDebugProcess;
import com.aptana.js.debug.core.internal.model.JSDebugTarget;
import com.aptana.js.debug.core.model.IJSConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IFlushableStreamMonitor;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamMonitor;

/**
 * Common structure for iOS command helpers.
 * 
 */
public abstract class IOSCommandsHelper extends CommandsHelper {

	/**
	 * Attribute keys, presumably for reading provisioning-profile entries; they are public for use
	 * by other classes.
	 */
	public static final String PROFILE_TYPE_ATTR = "type"; //$NON-NLS-1$
	public static final String PROFILE_NAME_ATTR = "name"; //$NON-NLS-1$
	public static final String PROFILE_UUID_ATTR = "uuid"; //$NON-NLS-1$
	/**
	 * Both resource folders go to the URI mapper, with the iphone-specific folder listed first.
	 */
	private static final String RESOURCES = "Resources"; //$NON-NLS-1$
	private static final String RESOURCES_IPHONE = "Resources/iphone"; //$NON-NLS-1$

	/**
	 * Status code put on every CoreException raised by getConfiguredIOSSDK when no SDK is found.
	 */
	private static final int SDK_ERROR_CODE = 402;

	/**
	 * installOnDevice
	 * 
	 * @param project
	 * @param target
	 * @param configuration
	 * @param mode
	 * @param launch
	 * @param monitor
	 * @return Process
	 * @exception CoreException
	 */
	abstract protected Process installOnDevice(IProject project, DeployTarget target,
			ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException;

	/**
	 * Run the app on a device.
	 * 
	 * @param project
	 * @param target
	 * @param deployType
	 * @param logLevel
	 * @param configuration
	 * @param launch
	 * @param monitor
	 * @return The running process.
	 * @throws CoreException
	 */
	public IProcess runOnDevice(IProject project, String target, ITitaniumSDKCommandsHandler.DeployType deployType,
			LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		// UNKNOWN total work, because neither the install time nor the discovery wait can be
		// estimated.
		SubMonitor subMonitor = SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN);

		// The target parameter carries the launch mode string, not a device. Only debug and
		// profile modes get past this check.
		boolean isProfile = ILaunchManager.PROFILE_MODE.equals(target);
		if (ILaunchManager.DEBUG_MODE.equals(target) || isProfile) {
			if (TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff()) {
				// Code 500 with an empty message marks a disabled debugger, kept apart from the
				// 400 raised for an unsupported mode.
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 500, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, //$NON-NLS-1$
					"Only debug mode is supported", null)); //$NON-NLS-1$
		}

		// Get the deploy manager
		ITitaniumDeployManager ddManager = TitaniumCorePlugin.getDefault().getDeployOnDeviceManager();

		// Construct the debug process
		JSDebugProcess debugProcess = new TitaniumJSDebugProcess(launch, project.getName(), null);

		// The subclass starts the install, and this method only watches the returned process.
		Process installProcess = installOnDevice(project, DeployTarget.IOS, configuration, target, launch, subMonitor);

		IProcess installerProcess = DebugPlugin.newProcess(launch, installProcess,
				Messages.IOSInstallerLaunchConfigurationDelegate_LaunchProcess_Label);

		if (installerProcess == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, Messages.LegacyTitaniumSDKCommandsHandler_iosAppInstallFailed, null)); //$NON-NLS-1$
		}

		// Listen to the installer output to track the deploy steps and errors.
		IStreamListener installerStreamListener = new IOSInstallAppStreamListener(launch, ddManager);
		// The same listener goes on stdout and stderr, so deploy steps and error markers are
		// caught from either stream.
		installerProcess.getStreamsProxy().getOutputStreamMonitor().addListener(installerStreamListener);

		IStreamMonitor errorStreamMonitor = installerProcess.getStreamsProxy().getErrorStreamMonitor();
		// Buffering stderr keeps its text so getContents can build the failure message after the
		// process exits.
		if (errorStreamMonitor instanceof IFlushableStreamMonitor) {
			((IFlushableStreamMonitor) errorStreamMonitor).setBuffered(true);
		}
		errorStreamMonitor.addListener(installerStreamListener);

		// Polls every 500 ms. Cancelling returns null and leaves the installer process to the
		// launch.
		while (!installerProcess.isTerminated()) {
			if (monitor.isCanceled()) {
				return null;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		// A non-zero exit is an error only while the launch is still live. If the user already
		// terminated the launch, it returns null quietly.
		if (installerProcess.getExitValue() != 0) {
			if (!launch.isTerminated()) {
				String contents = errorStreamMonitor.getContents();
				int newLine = contents.indexOf('\n');
				// Only the first stderr line goes into the message. For example, "no
				// device\nretry" yields "no device".
				String firstLine = newLine > -1 ? contents.substring(0, newLine) : contents;
				String errorMessage = MessageFormat.format(Messages.IOSCommandsHelper_FailedInstallError, firstLine);
				throw new CoreException(new ProcessStatus(installerProcess.getExitValue(), null, errorMessage));
			} else {
				monitor.done();
				return null;
			}
		}

		// The wizard sets this attribute when its dialog is cancelled. Any non-empty value counts
		// as cancelled.
		if (monitor.isCanceled() || !StringUtil.isEmpty(launch.getAttribute("com.solroro.titanium.mobile.ui.wizard.canceled"))) { //$NON-NLS-1$
			throw new CoreException(Status.CANCEL_STATUS);
		}

		ServerSocket extSocket = null;
		// Start the listener after the successful install of the application
		JSLaunchConfigurationHelper.initializeLaunchAttributes(configuration, launch);
		int port = DebugUtil.getDebuggerPort();
		try {
			extSocket = DebugUtil.allocateServerSocket(port);
			if (!Boolean.TRUE.toString().equals(
					Platform.getDebugOption("com.aptana.debug.core/debugger_debug"))) { //$NON-NLS-1$
				// The 150-second accept timeout is skipped when the debugger_debug option is
				// "true", so stepping through this code is not cut off.
				extSocket.setSoTimeout(150000);
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
					Messages.LegacyTitaniumSDKCommandsHandler_socketAllocationError, e));
		}

		InetAddress[] ip = SocketUtil.getLocalAddresses();
		// Only the first local address is used, and having none is fatal. Every failure path from
		// here on closes extSocket before leaving.
		String localAddress = ip.length > 0 ? ip[0].getHostAddress() : null;
		if (localAddress == null) {
			closeServerSocket(extSocket);
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
					Messages.IOSSimulatorLaunchConfigurationDelegate_LocalAddress_Error));
		}

		SDKEntity sdk;
		try {
			sdk = getConfiguredIOSSDK(configuration);
		} catch (CoreException e) {
			closeServerSocket(extSocket);
			throw e;
		}
		TitaniumProject tiProject = new TitaniumProject(project);

		// Send analytics
		MobileUsageUtil.sendLaunchEvent(sdk.getVersion(), "iOS", tiProject, //$NON-NLS-1$
				ITitaniumSDKCommandsHandler.LaunchType.DEVICE, target);

		// The analytics call and SDK lookup take time, so the launch is checked again before the
		// socket wait begins.
		if (launch.isTerminated()) {
			closeServerSocket(extSocket);
			return null;
		}

		// Step: Waiting for app to launch.
		subMonitor.beginTask(Messages.IOSDeviceLaunchConfigurationDelegate_Task_WaitingForApp, IProgressMonitor.UNKNOWN);
		// Tell the deploy manager that we wait for the app.
		ddManager.fireEvent(launch, ITitaniumDeployListener.TitaniumDeployStep.WAITING_FOR_APP);

		String debugConfig = configuration.getAttribute("debug_config", //$NON-NLS-1$
				StringUtil.EMPTY);
		String[] configValues = debugConfig.split(":"); //$NON-NLS-1$
		// debug_config is colon-separated, and the device name is its third field. For example,
		// "a:b:MyPad" gives "MyPad", while "a:b" gives an empty name.
		String deviceName = configValues.length > 2 ? configValues[2] : StringUtil.EMPTY;
		TitaniumDebuggerDiscovery dd = new TitaniumDebuggerDiscovery(deviceName, target);

		Map<String, InetSocketAddress> appMap;
		// Discovery repeats with a 500 ms pause until it finds an app or the user cancels through
		// the monitor or the wizard. There is no timeout of its own.
		while (true) {
			appMap = dd.discoverSync();
			if (appMap.isEmpty()) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException ignore) {
				}
			}

			if (appMap.isEmpty() && !monitor.isCanceled()
					&& StringUtil.isEmpty(launch.getAttribute("com.solroro.titanium.mobile.ui.wizard.canceled"))) { //$NON-NLS-1$
				continue;
			}
			break;
		}

		dd.stop();
		// The loop also exits on cancel with an empty map, so this check must come before the
		// first map key is read.
		if (monitor.isCanceled() || !StringUtil.isEmpty(launch.getAttribute("com.solroro.titanium.mobile.ui.wizard.canceled"))) { //$NON-NLS-1$
			closeServerSocket(extSocket);
			return null;
		}
		// Step 2: Connect to the app's ProxyDebugClient.
		dd.sendConnect((String) appMap.keySet().iterator().next(), extSocket.getLocalPort());

		// Step 3: Wait for the app to connect back from the ProxyDebugClient
		Socket s;
		try {
			// Blocks until the app connects or the timeout fires. A timeout arrives as an
			// IOException and is handled below.
			s = extSocket.accept();
			subMonitor.beginTask(
					isProfile ? Messages.IOSCommandsHelper_InitializingProfiler_Message
							: Messages.IOSSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message,
					IProgressMonitor.UNKNOWN);

			TitaniumAppURIMapper uriMapper = new TitaniumAppURIMapper(project, new IPath[] {
					Path.fromPortableString(RESOURCES_IPHONE), Path.fromPortableString(RESOURCES) });
			// Step 4: Create a new debugging process
			subMonitor.beginTask(
					isProfile ? Messages.IOSCommandsHelper_WaitingProfiler_Message
							: Messages.IOSSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message,
					IProgressMonitor.UNKNOWN);
			try {
				// The target is never read here. Constructing it with the accepted connection is
				// the whole step.
				@SuppressWarnings("unused")
				JSDebugTarget target2 = new JSDebugTarget(
						launch,
						isProfile ? Messages.IOSCommandsHelper_ProfileTarget_Label
								: Messages.IOSSimulatorLaunchConfigurationDelegate_DebugTarget_Label,
						debugProcess,
						uriMapper,
						createConnection(
								s,
								target,
								new ProtocolLogger("iosdebugger", "com.solroro.titanium.mobile"), 	//$NON-NLS-1$ //$NON-NLS-2$
								launch),
						true);

				ddManager.fireEvent(launch, ITitaniumDeployListener.TitaniumDeployStep.DEBUGGER_CONNECTED);
			} catch (CoreException e) {
				// Only a failed connection or target setup closes the accepted socket. On success
				// the socket stays with the connection.
				try {
					s.close();
				} catch (IOException ignore) {
				}
				throw e;
			}
		} catch (IOException e) {
			// An IOException after a cancel, or after the socket was already closed, is not
			// reported. The installer process is returned as the result instead.
			if (!monitor.isCanceled() && !extSocket.isClosed()) {
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
						isProfile ? Messages.IOSCommandsHelper_ProfilerConnectionFailed_Error
								: Messages.IOSSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error, e));
			}
			return installerProcess;
		}

		finally {
			// The server socket is always closed once accept has finished, because only one
			// connection is taken per launch.
			if (extSocket != null) {
				try {
					extSocket.close();
				} catch (IOException ignore) {
				}
			}
			subMonitor.done();
		}

		return installerProcess;
	}

	/**
	 * Get a debugger connection
	 * 
	 * @param socket
	 * @param mode
	 * @param logger
	 * @param launch
	 * @return The connection.
	 * @throws DebugException
	 */
	protected IJSConnection createConnection(Socket socket, String mode, ProtocolLogger logger, ILaunch launch) throws DebugException {
		// A connection registered for the mode wins. Otherwise a plain DebugConnection over the
		// same socket and logger is used.
		IJSConnection c = JSConnectionInitializersRegistry.getConnection(mode, socket, logger, launch);
		if (c != null) {
			return c;
		}
		return DebugConnection.createConnection(socket, logger);
	}

	/**
	 * Get the target device for an iOS app.
	 * 
	 * @param tiProject
	 * @return Target device.
	 */
	protected String getIOSTargetDevice(TitaniumProject tiProject) {
		// A universal build overrides the device family, and an empty family becomes "unknown".
		// For example, "IPAD" gives "ipad".
		String targetDevice = tiProject.getDeviceFamily().toLowerCase();
		if (tiProject.isUniversalDeployTarget()) {
			targetDevice = "universal"; //$NON-NLS-1$
		}
		if (StringUtil.isEmpty(targetDevice)) {
			targetDevice = "unknown"; //$NON-NLS-1$
		}

		return targetDevice;
	}

	/**
	 * Get a configured iOS SDK.
	 * 
	 * @param configuration
	 * @return SDKEntity
	 * @throws CoreException
	 */
	public static SDKEntity getConfiguredIOSSDK(ILaunchConfiguration configuration)
			throws CoreException {
		// An explicit sdk_version must match exactly, otherwise an error is thrown. With no
		// attribute set, the latest located SDK is used.
		String configured = configuration.getAttribute("sdk_version", (String) null); //$NON-NLS-1$
		SDKEntity sdkEntity;
		if (configured != null) {
			sdkEntity = IOSSDKLocator.getInstance().findVersion(configured);
			if (sdkEntity == null) {
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						SDK_ERROR_CODE, MessageFormat.format(
								Messages.IOSSimulatorLaunchConfigurationDelegate_NoSDK_Error, configured), null));
			}
		} else {
			sdkEntity = IOSSDKLocator.getInstance().getLatestVersion();
			if (sdkEntity == null) {
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						SDK_ERROR_CODE, Messages.IOSSimulatorLaunchConfigurationDelegate_NoDefaultSDK_Error, null));
			}
		}
		return sdkEntity;
	}

	/*
	 * @see com.solroro.titanium.mobile.cli.CommandsHelper#getEnv()
	 */
	public Map<String, String> getEnv() {
		Map<String, String> env = null;

		// A missing developer dir triggers one refresh of the iOS SDK locator and a second lookup.
		// If it is still missing, the method returns null rather than an empty map.
		IPath developerDir = IOSSDKLocator.getInstance().getDeveloperDir();
		if (developerDir == null) {
			getSDKManager().update(IOSSDKLocator.class);
			developerDir = IOSSDKLocator.getInstance().getDeveloperDir();
		}
		if (developerDir != null) {
			env = CollectionsUtil.newMap("DEVELOPER_DIR", developerDir.toOSString()); //$NON-NLS-1$
		}

		return env;
	}

	/**
	 * Get the SDK Manager instance.
	 * 
	 * @return SDKManager
	 */
	protected SDKManager getSDKManager() {
		return TitaniumCorePlugin.getDefault().getSDKManager();
	}

	/**
	 * Close a server socket, ignoring errors.
	 * 
	 * @param socket
	 */
	protected static void closeServerSocket(ServerSocket socket) {
		// Accepts null, so callers can pass a socket that was never allocated.
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Kill the iOS Simulator if it is running.
	 */
	protected void killIOSSimulator() {
		// killall -2 sends SIGINT to each of the three simulator-related process names in turn.
		// Each command's output is logged under the debug scope.
		IdeLog.logInfo(MobilePlugin.getDefault(), "iPhone Simulator: " //$NON-NLS-1$
				+ ProcessUtil.outputForCommand("/usr/bin/killall", null, new String[] { "-2", //$NON-NLS-1$ //$NON-NLS-2$
						"iPhone Simulator" //$NON-NLS-1$
				}), "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
		IdeLog.logInfo(MobilePlugin.getDefault(), "Killing iphonesim: " //$NON-NLS-1$
				+ ProcessUtil.outputForCommand("/usr/bin/killall", null, new String[] { "-2", //$NON-NLS-1$ //$NON-NLS-2$
						"iphonesim" //$NON-NLS-1$
				}), "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
		IdeLog.logInfo(MobilePlugin.getDefault(), "Killing ios-sim: " //$NON-NLS-1$
				+ ProcessUtil.outputForCommand("/usr/bin/killall", null, new String[] { "-2", //$NON-NLS-1$ //$NON-NLS-2$
						"ios-sim" //$NON-NLS-1$
				}), "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
	}

	/**
	 * Extract the developer name from the iOS certificate name
	 * 
	 * @param developerCert
	 * @return The certificate name up to its last space.
	 */
	protected String extractDeveloperName(String developerCert) {
		// Strip everything from the last space on
		int index = developerCert.lastIndexOf(' ');
		// A name without a space comes back unchanged. For example, "Dev Team X1" becomes "Dev
		// Team".
		if (index > -1) {
			developerCert = developerCert.substring(0, index);
		}
		return developerCert;
	}

}
