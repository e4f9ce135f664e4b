/*
 * Runs the Titanium Mobile SDK's Python iPhone tool for iOS tasks: packaging for distribution or
 * ad hoc, launching the simulator (optionally under the JavaScript debugger), installing on a
 * device, checking packaging prerequisites and reading provisioning profiles. Each launch method
 * reads its settings from launch configuration attributes, builds a positional argument list and
 * starts the tool, returning the running process or an IProcess. packageProject only starts the
 * build; postPackageProject must then be given that process, waits for it and copies the result
 * out of the project's build folder. Provisioning profiles are parsed by the SDK's provisioner
 * script and cached as JSON in instance preferences, keyed by the profiles folder's modification
 * time.
 */
package com.solroro.titanium.mobile.cli.legacy;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.LaunchType;
import com.solroro.titanium.core.cli.NullTitaniumSDKCommandHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumAppURIMapper;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.util.TitaniumProcessUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.cli.IOSCommandsHelper;
import com.solroro.titanium.mobile.cli.Messages;
import com.solroro.titanium.mobile.iphone.IOSConfiguration.OUTPUT_FORMAT;
import com.solroro.titanium.mobile.iphone.IOSConfigurationHelper;
import com.solroro.titanium.mobile.iphone.IOSSDKTools;
import com.solroro.titanium.mobile.launching.TitaniumJSDebugProcess;
import com.solroro.titanium.mobile.preferences.IOSDisplayType;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.debug.core.util.DebugUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.internal.model.DebugConnection;
import com.aptana.js.debug.core.internal.model.JSDebugProcess;
import com.aptana.js.debug.core.internal.model.JSDebugTarget;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Uses the old iphone utilities in the Titanium Mobile SDK.
 * 
 */
@SuppressWarnings("deprecation")
public class IOSLegacyCommandsHelper extends IOSCommandsHelper
{
	/**
	 * Lowest project SDK version allowed for on-device debugging; installOnDevice rejects older
	 * projects with status code 400.
	 */
	private static final String MINIMUM_DEVICE_DEBUG_SDK = "3.0.0"; //$NON-NLS-1$

	/**
	 * Sole argument passed to prereq.py, selecting its packaging checks.
	 */
	private static final String PREREQ_PACKAGE_ATTR = "package"; //$NON-NLS-1$
	private static final String IPHONE_PREREQ_PY = "iphone/prereq.py"; //$NON-NLS-1$
	private static final String IPHONE_PROVISIONER_PY = "iphone/provisioner.py"; //$NON-NLS-1$
	private static final String EXTENSION_MOBILEPROVISION = ".mobileprovision"; //$NON-NLS-1$

	/**
	 * Keys of the JSON object stored under IPHONE_CACHED_PROFILES. cacheProfiles writes them and
	 * getProvisioningProfiles reads them back, so both sides must use the same names.
	 */
	private static final String CACHED_PROFILE_TIMESTAMP_ATTR = "timestamp"; //$NON-NLS-1$
	private static final String CACHED_PROFILE_SDK_VER_ATTR = "sdk_ver"; //$NON-NLS-1$
	private static final String CACHED_PROFILE_PROFILES_ATTR = "profiles"; //$NON-NLS-1$
	private static final String CACHED_PROFILE_FILEPATH_ATTR = "filepath"; //$NON-NLS-1$
	private static final String PROFILE_APPID_ATTR = "appid"; //$NON-NLS-1$
	private static final String IPHONE_CACHED_PROFILES = "iphone.cachedProfiles"; //$NON-NLS-1$

	/**
	 * Relative to the project location; postPackageProject copies the .app folder or .ipa file
	 * from here after the tool exits.
	 */
	private static final String BUILD_IPHONE_BUILD_RELEASE_IPHONEOS = "build/iphone/build/Release-iphoneos"; //$NON-NLS-1$

	/**
	 * Starts the tool in "adhoc" or "distribute" mode and returns the still-running process
	 * without waiting for it. The caller is expected to pass it to postPackageProject. Launch
	 * failures are wrapped in a CoreException.
	 */
	protected Process packageProject(IProject project, ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException
	{
		// Every attribute defaults to the empty string, so the isEmpty checks below decide which
		// mode is used and which optional arguments are added.
		String outputFormat = configuration.getAttribute("output_format", StringUtil.EMPTY); //$NON-NLS-1$
		String certName = configuration.getAttribute("certificate", StringUtil.EMPTY); //$NON-NLS-1$
		String appid = configuration.getAttribute("appid", StringUtil.EMPTY); //$NON-NLS-1$
		String uuid = configuration.getAttribute("uuid", StringUtil.EMPTY); //$NON-NLS-1$
		String outputPathValue = configuration.getAttribute("distribute_path", //$NON-NLS-1$
				StringUtil.EMPTY);
		String keychain = configuration.getAttribute("keychain", StringUtil.EMPTY); //$NON-NLS-1$

		IPath outputPath = Path.fromOSString(outputPathValue);

		TitaniumProject tiProject = new TitaniumProject(project);

		String targetDevice = getIOSTargetDevice(tiProject);

		SDKEntity sdkEntity = getConfiguredIOSSDK(configuration);

		// Cancellation is checked only here, before the process is spawned; once it is started the
		// build is not stopped.
		if (monitor.isCanceled())
		{
			throw new CoreException(Status.CANCEL_STATUS);
		}

		Process osProcess = null;

		try
		{
			// A non-empty output format selects ad hoc. For example, output_format "app" gives
			// "adhoc" with no output path argument, and postPackageProject later copies Foo.app
			// into distribute_path. An empty format gives "distribute", and the path is passed to
			// the tool instead.
			boolean isAdhoc = !StringUtil.isEmpty(outputFormat);

			List<String> arguments = CollectionsUtil.newList(IOSSDKTools.getIPhoneEmulatorToolPath(project)
					.toOSString(), isAdhoc ? "adhoc" : "distribute", sdkEntity.getVersion(), project.getLocation() //$NON-NLS-1$ //$NON-NLS-2$
					.toOSString(), appid, tiProject.getAppName(), uuid, certName);
			// The tool reads its arguments by position, so the output path has to come before the
			// target device, and it is present only in distribute mode.
			if (!isAdhoc)
			{
				arguments.add(outputPath.toOSString());
			}
			arguments.add(targetDevice);
			// The keychain is appended last, and only when the project supports keychains and one
			// is configured; otherwise the list ends at the target device.
			if (IOSConfigurationHelper.isKeyChainAvailable(project) && !StringUtil.isEmpty(keychain))
			{
				arguments.add(keychain);
			}

			osProcess = TitaniumSDKTools.run(getEnv(), arguments.toArray(new String[arguments.size()]));

			// The usage event is sent once the process has started, not when it finishes, so a
			// build that later fails is still reported.
			MobileUsageUtil.sendDistributeEvent(sdkEntity.getVersion(), targetDevice, appid, tiProject.getAppName(),
					tiProject.getGUID());

			return osProcess;
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(Status.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.IOSPackagerLaunchConfigurationDelegate_PackagerLaunchFailed_Error, e));
		}
	}

	/**
	 * Returns CANCEL when there is nothing to copy. It returns ERROR with a message when copying
	 * fails, and OK with the destination's OS path as the message when copying succeeds.
	 */
	protected IStatus postPackageProject(Process process, IProject project, ILaunchConfiguration configuration,
			IProgressMonitor monitor) throws CoreException
	{
		String outputFormat = configuration.getAttribute("output_format", //$NON-NLS-1$
				StringUtil.EMPTY);
		String outputPathValue = configuration.getAttribute("distribute_path", //$NON-NLS-1$
				StringUtil.EMPTY);

		// Only copy the build output when both an output format and an output path are set.
		if (StringUtil.isEmpty(outputFormat) || StringUtil.isEmpty(outputPathValue))
		{
			return Status.CANCEL_STATUS;
		}

		try
		{
			// Blocks until the tool exits so the build output exists before it is copied. An
			// interruption is only logged, and copying then goes ahead.
			process.waitFor();
		}
		catch (InterruptedException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), "iOS Package process error", e); //$NON-NLS-1$
		}

		TitaniumProject tiProject = new TitaniumProject(project);
		IPath outputPath = Path.fromOSString(outputPathValue);
		IPath buildPath = Path.fromOSString(BUILD_IPHONE_BUILD_RELEASE_IPHONEOS);

		String errorMessage = null;
		IPath destination = null;
		// Only the APP format copies a .app folder; any other non-empty format takes the .ipa
		// branch.
		boolean isApp = ObjectUtil.areEqual(outputFormat, OUTPUT_FORMAT.APP.toString());

		if (isApp)
		{
			try
			{
				// create output path
				destination = outputPath.append(tiProject.getAppName()).addFileExtension("app"); //$NON-NLS-1$
				// For distribute_path /out and app name Foo, destination is /out/Foo.app. The
				// source is <project>/build/iphone/build/Release-iphoneos/Foo.app.
				File appDestination = destination.toFile();
				// The destination folder is created first so copyDirectory has a target to copy
				// the bundle's contents into.
				appDestination.mkdirs();

				// copy directories within to destination
				IOUtil.copyDirectory(
						Path.fromOSString(project.getLocation().toOSString()).append(buildPath)
								.append(tiProject.getAppName()).addFileExtension("app").toFile(), appDestination); //$NON-NLS-1$
			}
			catch (IOException e)
			{
				IdeLog.logError(MobilePlugin.getDefault(), "Error copying iOS app output to destination", e); //$NON-NLS-1$
				errorMessage = Messages.IOSLegacyCommandsHelper_errorCopyingApp;
			}
		}
		else
		{
			try
			{
				outputPath.toFile().mkdirs();
				// For app name Foo this is Foo.ipa, used both as the name under the build folder
				// and as the name under the output path.
				IPath ipaPath = Path.fromOSString(tiProject.getAppName()).addFileExtension("ipa"); //$NON-NLS-1$

				destination = outputPath.append(ipaPath);
				File file = destination.toFile();
				// Creates an empty target file before copying; its boolean result, false when the
				// file already exists, is not used.
				file.createNewFile();

				IOUtil.copyFile(
						Path.fromOSString(project.getLocation().toOSString()).append(buildPath).append(ipaPath)
								.toFile(), file);
			}
			catch (IOException e)
			{
				IdeLog.logError(MobilePlugin.getDefault(), "Error copying iOS ipa output to destination", e); //$NON-NLS-1$
				errorMessage = Messages.IOSLegacyCommandsHelper_errorCopyingIpa;
			}
		}

		// A recorded copy error takes precedence over a computed destination.
		if (errorMessage != null)
		{
			return new Status(Status.ERROR, "com.solroro.titanium.mobile", errorMessage); //$NON-NLS-1$
		}
		else if (destination != null)
		{
			return new Status(Status.OK, "com.solroro.titanium.mobile", destination.toOSString()); //$NON-NLS-1$
		}

		// Reached only when neither an error message nor a destination was set.
		return Status.CANCEL_STATUS;
	}

	/**
	 * Kills any running simulator and starts the tool in "simulator" mode. In debug mode it first
	 * opens a server socket whose host:port is passed to the app, then blocks until the app
	 * connects, and builds a JSDebugTarget on that connection. Returns the wrapped IProcess, or
	 * null after a cancelled launch or a connection failure that follows termination.
	 */
	protected IProcess runOnSimulator(IProject project, String mode, DeployType deployType, LogLevel trace,
			ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		monitor.beginTask(Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulator_Message,
				IProgressMonitor.UNKNOWN);
		boolean debug = ILaunchManager.DEBUG_MODE.equals(mode);

		// When the debugger is turned off, a debug launch fails with status code 500 and an empty
		// message.
		if (debug && TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			throw new CoreException(new Status(Status.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
					500, "", null)); //$NON-NLS-1$
		}

		// Determine the proper socket
		ServerSocket listenSocket = null;
		String debuggerHostPort = null;

		if (debug)
		{
			JSLaunchConfigurationHelper.initializeLaunchAttributes(configuration, launch);

			// allocate debugger socket
			int port = DebugUtil.getDebuggerPort();
			try
			{
				// The listening socket must be closed on every failure path below; each error
				// branch calls closeServerSocket or relies on the finally block.
				listenSocket = DebugUtil.allocateServerSocket(port);

				// if we're not debugging debugger, then timeout
				// after five minutes. Debugger debugging might take longer
				if (!"true".equals(Platform.getDebugOption("com.aptana.debug.core/debugger_debug"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// 300000 ms is five minutes. After that, accept() throws a
					// SocketTimeoutException, which is handled by the IOException catch further
					// down.
					listenSocket.setSoTimeout(300000);
				}
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.IOSSimulatorLaunchConfigurationDelegate_SocketAllocation_Error, e));
			}

			// create debugger socket connection string
			InetAddress[] addresses = SocketUtil.getLocalAddresses();
			// Without a local address no host:port can be handed to the simulator, so the socket
			// is released before failing.
			if (addresses.length == 0)
			{
				closeServerSocket(listenSocket);
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.IOSSimulatorLaunchConfigurationDelegate_LocalAddress_Error));
			}
			debuggerHostPort = MessageFormat.format("{0}:{1}", addresses[0].getHostAddress(), //$NON-NLS-1$
					Integer.toString(listenSocket.getLocalPort()));
		}

		// kill any other running emu processes
		killIOSSimulator();

		TitaniumProject tiProject = new TitaniumProject(project);

		// allocate simulator script args and run
		SDKEntity iosSDK = null;
		String simDevice = null;
		// If resolving the SDK or the simulator device fails, including an unknown display name
		// rejected by valueOf, the debugger socket is closed before the exception is rethrown.
		try
		{
			iosSDK = getConfiguredIOSSDK(configuration);
			simDevice = getIOSSimulatorDevice(configuration);
		}
		catch (CoreException | RuntimeException e)
		{
			closeServerSocket(listenSocket);
			throw e;
		}
		String iosSDKVersion = iosSDK.getVersion();
		String appName = tiProject.getAppName();
		String appID = tiProject.getAppID();
		String targetDevice = getIOSTargetDevice(tiProject);

		MobileUsageUtil.sendLaunchEvent(iosSDKVersion, targetDevice, tiProject, LaunchType.SIMULATOR, mode);

		// Positional arguments are tool path, "simulator", SDK version, project folder, app id,
		// app name, target device and simulator device. In debug mode the debugger host:port is
		// added last.
		List<String> args = CollectionsUtil
				.newList(IOSSDKTools.getIPhoneEmulatorToolPath(project).toOSString(), "simulator", //$NON-NLS-1$
						iosSDKVersion, project.getLocation().toOSString(), appID, appName, targetDevice, simDevice);

		if (debug)
		{
			args.add(debuggerHostPort);
		}

		Process osProcess = null;
		try
		{
			// The tool is run as a script by the Python interpreter from getPythonPath, unlike the
			// other commands, which go through TitaniumSDKTools.run.
			osProcess = TitaniumProcessUtil.run(getPythonPath().toOSString(), null, getEnv(),
					args.toArray(new String[args.size()]));
		}
		catch (IOException e)
		{
			closeServerSocket(listenSocket);
			// A launch failure after cancellation is not an error; the method returns null
			// instead.
			if (!monitor.isCanceled())
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulatorFailed_Error, e));
			}
			return null;
		}

		// wrap in process
		try
		{
			// Registers the OS process with the launch so it shows up in the debug UI and produces
			// the TERMINATE events the listeners below wait for.
			final IProcess process = DebugPlugin.newProcess(launch, osProcess,
					Messages.IOSSimulatorLaunchConfigurationDelegate_SimulatorProcess_Label);

			// This listener only unregisters itself once the process terminates.
			DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener()
			{
				public void handleDebugEvents(DebugEvent[] events)
				{
					for (DebugEvent event : events)
					{
						if (event.getKind() == DebugEvent.TERMINATE && event.getSource().equals(process))
						{
							DebugPlugin.getDefault().removeDebugEventListener(this);
						}
					}
				}
			});

			if (debug)
			{
				// Close the debugger socket when the simulator process terminates.
				final ServerSocket closeOnTerminateSocket = listenSocket;
				// When the simulator process terminates, this listener closes the server socket. A
				// closed socket makes the blocked accept() below throw, so the launch does not
				// wait out the full timeout if the app dies before connecting.
				DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener()
				{
					public void handleDebugEvents(DebugEvent[] events)
					{
						for (DebugEvent event : events)
						{
							if (event.getKind() == DebugEvent.TERMINATE && event.getSource().equals(process))
							{
								if (closeOnTerminateSocket != null)
								{
									try
									{
										closeOnTerminateSocket.close();
									}
									catch (IOException e)
									{
										// ignore
									}
								}
								DebugPlugin.getDefault().removeDebugEventListener(this);
							}
						}
					}
				});

				TitaniumAppURIMapper uriMapper = new TitaniumAppURIMapper(project, Path
						.fromPortableString("Resources/iphone"), Path //$NON-NLS-1$
						.fromPortableString("Resources")); //$NON-NLS-1$

				// wait for debugger connection
				monitor.subTask(Messages.IOSSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message);
				// Blocks this thread until the app connects to the host:port passed in the
				// arguments, the timeout expires or the termination listener closes the socket.
				Socket socket = listenSocket.accept();

				monitor.subTask(Messages.IOSSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message);
				try
				{
					// If building the debug target fails, only the accepted socket is closed here;
					// the listening socket is closed by the finally block.
					JSDebugProcess debugProcess = new TitaniumJSDebugProcess(launch, project.getName(), null);
					new JSDebugTarget(launch, Messages.IOSSimulatorLaunchConfigurationDelegate_DebugTarget_Label,
							debugProcess, uriMapper, DebugConnection.createConnection(socket, new ProtocolLogger(
									"iosdebugger", "com.solroro.titanium.mobile")), debug); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (CoreException e)
				{
					// close what we've opened
					try
					{
						socket.close();
					}
					catch (IOException e1)
					{
						// ignore
					}
					throw e;
				}
			}

			// Only one debugger connection is needed, so the finally block closes the listening
			// socket even on success. The accepted socket stays open for the debug connection.
			return process;
		}
		catch (IOException e)
		{
			// A failed or timed-out connection also ends the simulator process that was started.
			if (osProcess != null)
			{
				osProcess.destroy();
				osProcess = null;
			}

			// A closed listening socket means the termination listener closed it because the
			// process ended, so no error is raised. The method falls through and returns null.
			if (!monitor.isCanceled() && !listenSocket.isClosed())
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.IOSSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error, e));
			}
		}
		finally
		{
			if (listenSocket != null)
			{
				try
				{
					listenSocket.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}

		return null;
	}

	/**
	 * Any display type other than NON_RETINA gives "retina". Otherwise sim_device is used in lower
	 * case, so the default "iPhone" becomes "iphone". valueOf throws IllegalArgumentException for
	 * a stored name that is not an IOSDisplayType constant.
	 */
	protected String getIOSSimulatorDevice(ILaunchConfiguration configuration) throws CoreException
	{
		String simDevice = null;
		IOSDisplayType displayType = IOSDisplayType.valueOf(configuration.getAttribute("display", IOSDisplayType.NON_RETINA.name())); //$NON-NLS-1$

		if (displayType != null && displayType != IOSDisplayType.NON_RETINA)
		{
			simDevice = "retina"; //$NON-NLS-1$
		}
		else
		{
			simDevice = String.valueOf(
					configuration.getAttribute("sim_device", "iPhone")).toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return simDevice;
	}

	/**
	 * Starts the tool in "install" mode and returns the running process without waiting. In debug
	 * mode it first checks that the debugger is enabled and that the project SDK is at least
	 * MINIMUM_DEVICE_DEBUG_SDK, then appends the debug configuration argument.
	 */
	@Override
	protected Process installOnDevice(IProject project, DeployTarget target, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		boolean debug = ILaunchManager.DEBUG_MODE.equals(mode);
		if (debug && TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
					500, "", null)); //$NON-NLS-1$
		}

		// Force 3.0.0 SDK as minimum when attempting to debug
		SDKEntity projectSDK = TitaniumMobileSDKTools.getProjectSDK(project);

		// For example, project SDK 2.1.4 in debug mode compares below 3.0.0 and fails with status
		// 400. A project with no resolved SDK skips this check.
		if (debug && projectSDK != null && VersionUtil.compareVersions(projectSDK.getVersion(), MINIMUM_DEVICE_DEBUG_SDK) < 0)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
					400, MessageFormat.format(Messages.IOSInstallerLaunchConfigurationDelegate_ERR_NotMatchMininumSDK,
							MINIMUM_DEVICE_DEBUG_SDK), null));
		}

		// The SDK version passed to the tool is the one configured for the launch, not the project
		// SDK checked above.
		SDKEntity sdkEntity = getConfiguredIOSSDK(configuration);

		String certName = configuration.getAttribute("certificate", StringUtil.EMPTY); //$NON-NLS-1$
		String appid = configuration.getAttribute("appid", StringUtil.EMPTY); //$NON-NLS-1$
		String uuid = configuration.getAttribute("uuid", StringUtil.EMPTY); //$NON-NLS-1$
		String keychain = configuration.getAttribute("keychain", StringUtil.EMPTY); //$NON-NLS-1$
		String debugConfig = configuration.getAttribute("debug_config", //$NON-NLS-1$
				StringUtil.EMPTY);

		TitaniumProject tiProject = new TitaniumProject(project);

		if (monitor.isCanceled())
		{
			throw new CoreException(Status.CANCEL_STATUS);
		}

		String targetDevice = getIOSTargetDevice(tiProject);
		// The install event is sent before the tool starts, so it is reported even when the launch
		// then fails.
		MobileUsageUtil.sendInstallEvent(sdkEntity.getVersion(), targetDevice, certName, appid,
				tiProject.getAppName(), tiProject.getGUID());

		try
		{
			// Positional arguments are tool path, "install", SDK version, project folder, app id,
			// app name, profile uuid, certificate name and target device.
			List<String> arguments = CollectionsUtil.newList(IOSSDKTools.getIPhoneEmulatorToolPath(project)
					.toOSString(), "install", sdkEntity.getVersion(), project.getLocation().toOSString(), appid, //$NON-NLS-1$
					tiProject.getAppName(), uuid, certName, targetDevice);

			// The keychain and the debug config share positions. With no keychain in debug mode
			// the list ends [..., targetDevice, "", debugConfig], so the debug config stays in the
			// slot after the keychain.
			if (IOSConfigurationHelper.isKeyChainAvailable(project) && !StringUtil.isEmpty(keychain))
			{
				arguments.add(keychain);
			}
			else if (debug)
			// when debugging, an empty keychain argument keeps the debug config in its position
			{
				arguments.add(StringUtil.EMPTY);
			}

			if (debug)
			{
				arguments.add(debugConfig);
			}

			Process osProcess = TitaniumSDKTools.run(getEnv(), arguments.toArray(new String[arguments.size()]));

			return osProcess;
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", Messages.IOSInstallerLaunchConfigurationDelegate_InstallerLaunchFailed_Error, e)); //$NON-NLS-1$
		}
	}

	/**
	 * Runs prereq.py with "package" and wraps the parsed JSON object in IOSInfo. Output that
	 * cannot be parsed, or any exception (including a ClassCastException from a non-object
	 * result), yields the NullTitaniumSDKCommandHandler result instead of null.
	 */
	@SuppressWarnings("unchecked")
	public IOSInfo runPackagePrereqCheck(IProject project)
	{
		try
		{
			IPath prereqPath = getTitaniumMobileSDK(project).getPath().append(IPHONE_PREREQ_PY);
			String output = TitaniumSDKTools.output(getEnv(), new String[] { prereqPath.toOSString(),
					PREREQ_PACKAGE_ATTR });

			Map<String, Object> json = (Map<String, Object>) JSON.parse(output);

			if (json == null)
			{
				IdeLog.logError(
						MobilePlugin.getDefault(),
						MessageFormat
								.format("Unable to parse the output generated from running the prereq script ''{0}'': {1}", //$NON-NLS-1$
										prereqPath.toOSString(), output));
				// Return a null reference where all values are valid.
				return new NullTitaniumSDKCommandHandler().runPackagePrereqCheck(project);
			}
			return new IOSInfo(json);
		}
		catch (Exception e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}

		// Return a null reference where all values are valid.
		return new NullTitaniumSDKCommandHandler().runPackagePrereqCheck(project);
	}

	/**
	 * Returns profiles of the given type, or all profiles when type is null. The result comes from
	 * a fresh parse of the profiles folder when the cache is stale, or from the cached JSON
	 * otherwise. A missing folder yields an empty list.
	 */
	protected List<ProvisioningProfile> getProvisioningProfiles(ProvisioningProfileType type)
	{
		// retrieve user's home directory
		String userHome = System.getProperty("user.home"); //$NON-NLS-1$

		// utilize the user's home dir to generate the provisioning profile dir location
		IPath profilesPath = Path.fromOSString(userHome).addTrailingSeparator()
				.append("Library/MobileDevice/Provisioning Profiles"); //$NON-NLS-1$

		File profilesFolder = profilesPath.toFile();

		// attempt to retrieve a {@link IEclipsePreferences} to read the cached profiles
		long lastTimestamp = 0;
		// With no cached entry lastTimestamp stays 0, so any existing folder counts as newer and
		// forces a reload.
		Map<String, Object> cachedProfiles = null;
		@SuppressWarnings("unused")
		String timestamp, cacheSDK = null;

		IEclipsePreferences preferences = EclipseUtil.instanceScope().getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
		if (preferences != null)
		{
			String persistentProperty = preferences.get(IPHONE_CACHED_PROFILES, null);
			if (persistentProperty != null)
			{
				cachedProfiles = (Map<String, Object>) JSON.parse(persistentProperty);
				timestamp = (String) cachedProfiles.get(CACHED_PROFILE_TIMESTAMP_ATTR);
				// The timestamp is stored as a string by cacheProfiles and turned back into
				// milliseconds here.
				lastTimestamp = Long.valueOf(timestamp);
				cacheSDK = (String) cachedProfiles.get(CACHED_PROFILE_SDK_VER_ATTR);
			}
		}

		IdeLog.logInfo(
				MobilePlugin.getDefault(),
				MessageFormat
						.format("Preferences available: {0} - Retrieved cached information: Timestamp {1}, SDKVer {2}, Profiles {3}", preferences != null, lastTimestamp, cacheSDK, cachedProfiles == null ? null : cachedProfiles.size()), "com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$ //$NON-NLS-2$

		List<ProvisioningProfile> profiles = new Vector<ProvisioningProfile>();

		IdeLog.logInfo(MobilePlugin.getDefault(),
				MessageFormat.format("Profiles folder \"{0}\" {1}", profilesFolder.toString(), profilesFolder.exists()), //$NON-NLS-1$
				"com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$
		if (profilesFolder.exists())
		{
			// && binds tighter than ||, so the cache is reloaded when the folder changed after the
			// cache, or when ad hoc is available and the cached SDK version is missing or below
			// 2.2.0. For example, a cache stamped 1000 and a folder modified at 2000 triggers a
			// reload.
			long lastModified = profilesFolder.lastModified();
			// check to see if the cache is out of date by comparing the timestamps of the directory and of the cache.
			if (lastModified > lastTimestamp || IOSConfigurationHelper.isAdHocAvailable()
					&& (StringUtil.isEmpty(cacheSDK) || VersionUtil.compareVersions(cacheSDK, "2.2.0") < 0)) //$NON-NLS-1$
			{
				// If the cached profile is not up-to-date, or ad hoc is available and the cache sdk version is missing
				// or older than 2.2.0, reload the provisioning profiles from source and then persist them again
				IdeLog.logInfo(MobilePlugin.getDefault(),
						"Cached profiles out of date, reloading the local provisioning profiles", //$NON-NLS-1$
						"com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$
				List<ProvisioningProfile> newCache = new ArrayList<ProvisioningProfile>();

				// Only non-directory files ending in .mobileprovision are parsed; each one runs
				// the provisioner script once.
				for (File file : profilesFolder.listFiles())
				{
					if (!file.isDirectory() && file.getAbsolutePath().endsWith(EXTENSION_MOBILEPROVISION))
					{
						String filePath = file.getAbsolutePath();
						IdeLog.logInfo(MobilePlugin.getDefault(),
								MessageFormat.format("Loading profile: {0}", filePath), "com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$ //$NON-NLS-2$
						ProvisioningProfile provisioningProfile = getProvisioningProfile(null,
								Path.fromOSString(filePath));
						if (provisioningProfile != null)
						{
							// newCache keeps every parsed profile whatever its type, so the cache
							// can serve later calls for other types; profiles keeps only the
							// matches.
							newCache.add(provisioningProfile);
							// A null type matches every profile.
							boolean matches = type == null
									|| IOSConfigurationHelper.areProfileTypesEquals(type, provisioningProfile.getType());
							IdeLog.logInfo(MobilePlugin.getDefault(),
									MessageFormat.format("Determing if loaded profile type equals \"{0}\" type: {1}", //$NON-NLS-1$
											type, matches), "com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$
							if (matches)
							{
								profiles.add(provisioningProfile);
							}
						}
					}
				}

				// The folder's modification time becomes the cache timestamp, so the next call
				// with an unchanged folder takes the cached branch.
				cacheProfiles(newCache, lastModified);
			}
			else
			{
				// Without a cache entry this branch adds nothing and an empty list is returned.
				if (cachedProfiles != null)
				{
					// Don't need to reload the provisioning profiles from source, just process cached profiles.
					IdeLog.logInfo(MobilePlugin.getDefault(),
							"Using cached profiles. Processing cached profiles", "com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$ //$NON-NLS-2$

					// The cast to Object[] relies on the JSON parser returning arrays as Object
					// arrays; each element is one map written by cacheProfiles.
					for (Object object : (Object[]) cachedProfiles.get(CACHED_PROFILE_PROFILES_ATTR))
					{
						Map<String, Object> map = (Map<String, Object>) object;

						String name = (String) map.get("name"); //$NON-NLS-1$
						String uuid = (String) map.get("uuid"); //$NON-NLS-1$
						String appid = (String) map.get(PROFILE_APPID_ATTR);
						ProvisioningProfileType profileType = ProvisioningProfileType.fromString((String) map
								.get("type")); //$NON-NLS-1$
						String filepath = (String) map.get(CACHED_PROFILE_FILEPATH_ATTR);

						boolean matches = type == null
								|| IOSConfigurationHelper.areProfileTypesEquals(type, profileType);
						IdeLog.logInfo(MobilePlugin.getDefault(), MessageFormat.format(
								"Determing if cached profile type matches ''{0}'' type: {1}", type, matches), //$NON-NLS-1$
								"com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$
						if (matches)
						{
							// Cached profiles are rebuilt straight from the stored fields without
							// running the provisioner script again.
							profiles.add(new ProvisioningProfile(appid, name, uuid, filepath, profileType));
						}
					}
				}
			}
		}

		IdeLog.logInfo(MobilePlugin.getDefault(),
				MessageFormat.format("Retrieved {0} provisioning profiles for type {1}", profiles.size(), type)); //$NON-NLS-1$

		return profiles;
	}

	/**
	 * Runs the SDK's provisioner.py on one profile file and builds a ProvisioningProfile from its
	 * JSON output. Returns null when the output cannot be parsed or when a CoreException,
	 * IOException or IllegalStateException occurs; each case is logged.
	 */
	public ProvisioningProfile getProvisioningProfile(IProject project, IPath filePath)
	{
		String output = StringUtil.EMPTY;
		IPath path = null;
		try
		{
			path = getTitaniumMobileSDK(project).getPath().append(IPHONE_PROVISIONER_PY);
			// NOTE: Surround the filePath in quotes so paths containing spaces are passed as one argument
			output = TitaniumSDKTools.output(getEnv(), new String[] { path.toOSString(),
					MessageFormat.format("\"{0}\"", filePath.toOSString()) }); //$NON-NLS-1$

			@SuppressWarnings("unchecked")
			Map<String, Object> profile = (Map<String, Object>) JSON.parse(output);
			// Unparseable output is logged together with the raw text and yields null rather than
			// an exception.
			if (profile == null)
			{
				IdeLog.logError(
						MobilePlugin.getDefault(),
						MessageFormat
								.format("Unable to parse the output generated from running the script ''{0}'' with file path ''{1}'': {2}", path.toOSString(), filePath, output)); //$NON-NLS-1$
				return null;
			}
			// Missing keys leave the matching fields null; the file path always comes from the
			// argument, not from the script.
			String appid = (String) profile.get(PROFILE_APPID_ATTR);
			String name = (String) profile.get("name"); //$NON-NLS-1$
			String uuid = (String) profile.get("uuid"); //$NON-NLS-1$
			ProvisioningProfileType profileType = ProvisioningProfileType.fromString((String) profile
					.get("type")); //$NON-NLS-1$

			IdeLog.logInfo(MobilePlugin.getDefault(),
					MessageFormat.format("Loaded profile at \"{0}\", resulting in appid: {1}, name: {2}, uuid: {3}", //$NON-NLS-1$
							filePath.toOSString(), appid, name, uuid), "com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$

			return new ProvisioningProfile(appid, name, uuid, filePath.toOSString(), profileType);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		catch (IOException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		catch (IllegalStateException e)
		{
			// path is still null here if resolving the SDK failed, so the message prints "null" in
			// its place.
			IdeLog.logError(
					MobilePlugin.getDefault(),
					MessageFormat
							.format("Unable to parse provisioning profile \"{0}\" with content\n{1}\nUsing script {2}", filePath, output, path == null ? "null" : path.toOSString()), e); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return null;
	}

	/**
	 * Serializes the profiles, the timestamp and the latest SDK version into one JSON string
	 * stored under IPHONE_CACHED_PROFILES.
	 */
	@SuppressWarnings("unchecked")
	private static void cacheProfiles(List<ProvisioningProfile> profiles, long timestamp)
	{
		// persist the profiles so we can come back in on the next call
		Map<String, Object> cachedProfiles = new HashMap<String, Object>();
		List<Map<String, Object>> profilesMap = new Vector<Map<String, Object>>();

		for (ProvisioningProfile provisioningProfile : profiles)
		{
			// Null entries are skipped, so the stored list can be shorter than the logged count.
			if (provisioningProfile != null)
			{
				Map<String, Object> profileMap = new HashMap<String, Object>();
				profileMap.put("name", provisioningProfile.getName()); //$NON-NLS-1$
				profileMap.put("uuid", provisioningProfile.getUUID()); //$NON-NLS-1$
				profileMap.put(PROFILE_APPID_ATTR, provisioningProfile.getAppid());
				// The type is stored through value() and read back with
				// ProvisioningProfileType.fromString.
				profileMap.put("type", provisioningProfile.getType().value()); //$NON-NLS-1$
				profileMap.put(CACHED_PROFILE_FILEPATH_ATTR, provisioningProfile.getFilepath());
				profilesMap.add(profileMap);
			}
		}

		cachedProfiles.put(CACHED_PROFILE_TIMESTAMP_ATTR, String.valueOf(timestamp));
		// The latest located SDK version is recorded; getProvisioningProfiles compares it with
		// 2.2.0 to decide whether the cache is still usable.
		cachedProfiles.put(CACHED_PROFILE_SDK_VER_ATTR, TitaniumMobileSDKLocator.getInstance().getLatestVersion()
				.getVersion());
		cachedProfiles.put(CACHED_PROFILE_PROFILES_ATTR, profilesMap);

		IEclipsePreferences preferences = EclipseUtil.instanceScope().getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
		IdeLog.logInfo(
				MobilePlugin.getDefault(),
				MessageFormat.format("Number of cached profiles {0}. Preference store is available: {1}", //$NON-NLS-1$
						profiles.size(), preferences != null), "com.solroro.titanium.mobile/debug/provisioning"); //$NON-NLS-1$
		if (preferences != null)
		{
			// put only changes the in-memory node; flush writes it to the backing store, and a
			// flush failure is logged, not thrown.
			preferences.put(IPHONE_CACHED_PROFILES, JSON.toString(cachedProfiles));
			try
			{
				preferences.flush();
			}
			catch (BackingStoreException bse)
			{
				IdeLog.logError(MobilePlugin.getDefault(), "Error saving the cached iOS profiles", bse, "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
