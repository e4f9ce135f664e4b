/*
 * Builds and launches Titanium iOS apps through the Node.js CLI. It turns launch configuration
 * attributes into a `build` argument list, checks that list with the registered launch validators,
 * and runs it through the shared NodeJSExecuter. For simulator debug or profile sessions,
 * runOnSimulator first opens a server socket and saves its host:port as `simulator_debug_config`,
 * so that build can pass it on as `--debug-host` or `--profiler-host`. It then waits for the app's
 * JavaScript VM to connect back and attaches a JS debug target. A separate path runs the CLI
 * `info` command for iOS as JSON and caches the parsed map for ten seconds. The prerequisite check
 * and the provisioning profile listing share that cache.
 */
package com.solroro.titanium.mobile.cli.nodejs;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ILaunchValidator;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.LaunchType;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumAppURIMapper;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.preferences.TitaniumPreferenceUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.cli.IOSCommandsHelper;
import com.solroro.titanium.mobile.cli.Messages;
import com.solroro.titanium.mobile.launching.TitaniumJSDebugProcess;
import com.solroro.titanium.mobile.preferences.IOSDisplayType;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.debug.core.util.DebugUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.internal.model.JSDebugProcess;
import com.aptana.js.debug.core.internal.model.JSDebugTarget;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

@SuppressWarnings("nls")
public class IOSNodeJSCommandsHelper extends IOSCommandsHelper
{

	/**
	 * Key in the info map whose value maps each profile type's value string to an array of profile
	 * maps.
	 */
	private static final String IOS_PROVISIONING_PROFILES_KEY = "iOSProvisioningProfiles";
	private static final String PROFILE_APPID_ATTR = "appId";
	/**
	 * Lifetime of cachedInfoMap in milliseconds, measured from lastInfoTimestamp.
	 */
	private static final long INFO_TIMESTAMP_EXPIRATION = 10000; // 10 seconds
	/**
	 * Simulator display arguments are added only when the project SDK compares equal to or newer
	 * than this version.
	 */
	private static final String MINIMUM_RETINA_VERSION = "3.1.0"; //$NON-NLS-1$

	private NodeJSExecuter nodeExecuter;
	/**
	 * Parsed `info` output shared by every info lookup; it is null until the first successful run
	 * and after any run that fails.
	 */
	private Map<String, Object> cachedInfoMap;
	/**
	 * Time of the last successful parse; used only together with cachedInfoMap.
	 */
	private long lastInfoTimestamp;

	public IOSNodeJSCommandsHelper(NodeJSExecuter executer)
	{
		nodeExecuter = executer;
	}

	/**
	 * Debug and profile modes map to a DEVELOPMENT deploy type, and every other mode maps to
	 * PRODUCTION.
	 */
	@Override
	protected Process installOnDevice(IProject project, DeployTarget deployTarget, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		LogLevel logLevel = TitaniumLaunchConfigurationUtil.getConfigurationLogLevel(
				launch.getLaunchConfiguration(), LogLevel.Info);
		return build(project, deployTarget, mode, LaunchType.DEVICE,
				("debug".equals(mode) || "profile".equals(mode)) ? DeployType.DEVELOPMENT : DeployType.PRODUCTION,
				logLevel, configuration, launch, monitor);
	}

	/**
	 * Returns the CLI process, which may still be running. Throws if a validator rejects the
	 * arguments or if the process has already exited with a non-zero code.
	 */
	protected Process build(IProject project, DeployTarget deployTarget, String mode, LaunchType launchType,
			DeployType deployType, LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		boolean debug = "debug".equals(mode) || "profile".equals(mode);
		SDKEntity sdk = getConfiguredIOSSDK(configuration);
		TitaniumProject titaniumProject = new TitaniumProject(project);

		launch.setAttribute("ATTR_TITANIUM_DEPLOY_TARGET", "iphone");
		String mobileSDKVersion = titaniumProject.getSDKVersion();
		// The base arguments are always passed in this order, and the CLI log level is always
		// trace. Target-specific flags are appended after them.
		List<String> cliArgs = CollectionsUtil.newList("build", "--platform", deployTarget.platformArg(), "--sdk",
				mobileSDKVersion, "--log-level", LogLevel.Trace.toString(), "--target", launchType.toString(),
				"--ios-version", sdk.getVersion());

		// The cases fall through on purpose. DEVICE gets developer-name, distribution-name,
		// pp-uuid and keychain; DIST_APPSTORE gets everything from distribution-name on;
		// DIST_ADHOC gets only pp-uuid and keychain. Launch types without a case add nothing here.
		switch (launchType)
		{
			case DEVICE:
				// Developer and distribution names are both read from the same `certificate`
				// attribute, so a DEVICE build passes that value twice.
				CollectionsUtil.addToList(cliArgs, "--developer-name", configuration.getAttribute("certificate", ""));
				// $FALL-THROUGH$
			case DIST_APPSTORE:
				CollectionsUtil.addToList(cliArgs, "--distribution-name", configuration
						.getAttribute("certificate", ""));

				// $FALL-THROUGH$
			case DIST_ADHOC:
				CollectionsUtil.addToList(cliArgs, "--pp-uuid", configuration.getAttribute("uuid", ""));
				String keychain = configuration.getAttribute("keychain", "");
				// An empty keychain attribute leaves the flag out, so the CLI's own default
				// applies.
				if (!StringUtil.isEmpty(keychain))
				{
					CollectionsUtil.addToList(cliArgs, "--keychain", keychain);
				}
				break;

			case SIMULATOR:
				// The device family is lowercased, so the default "iPhone" is passed as "iphone".
				String device = String.valueOf(configuration.getAttribute("sim_device", "iPhone")).toLowerCase();
				String version = configuration.getAttribute("simulator_version", (String) null);

				CollectionsUtil.addToList(cliArgs, "--device-family", device);
				if (!StringUtil.isEmpty(version))
				{
					CollectionsUtil.addToList(cliArgs, "--sim-version", version);
				}
				if (deployType != null)
				{
					CollectionsUtil.addToList(cliArgs, "--deploy-type", deployType.toString());
				}

				// Only add the display arguments when building with SDK 3.1.0 or newer
				if (VersionUtil.compareVersions(mobileSDKVersion, MINIMUM_RETINA_VERSION) >= 0)
				{
					// valueOf throws IllegalArgumentException if the stored attribute is not
					// exactly an IOSDisplayType constant name.
					IOSDisplayType displayType = IOSDisplayType.valueOf(configuration.getAttribute(
							"display", IOSDisplayType.NON_RETINA.name()));
					CollectionsUtil.addToList(cliArgs, displayType.getCLIArgs());
				}
				break;
		}

		// A debug host is added only when the matching attribute is non-empty. DEVICE and
		// DIST_ADHOC read `debug_config`, SIMULATOR reads `simulator_debug_config` (which
		// runOnSimulator saves just before calling this method), and other targets add nothing.
		if (debug)
		{
			String debugHostConfig = null;
			if (launchType == LaunchType.DEVICE || launchType == LaunchType.DIST_ADHOC)
			{
				debugHostConfig = configuration.getAttribute("debug_config", "");
			}
			else if (launchType == LaunchType.SIMULATOR)
			{
				debugHostConfig = configuration.getAttribute("simulator_debug_config", "");
			}
			if (!StringUtil.isEmpty(debugHostConfig))
			{
				// Only DEVICE needs `--deploy-type` here, because the switch above added it for
				// SIMULATOR but not for devices.
				if (launchType == LaunchType.DEVICE)
				{
					if (deployType != null)
					{
						CollectionsUtil.addToList(cliArgs, "--deploy-type", deployType.toString());
					}
				}
				CollectionsUtil.addToList(cliArgs, "profile".equals(mode) ? "--profiler-host" : "--debug-host",
						debugHostConfig);
			}
		}

		// add any additional arguments
		CollectionsUtil.addToList(cliArgs, extractAdditionalArguments(configuration));

		// validate the cli arguments against any registered launch validators
		List<ILaunchValidator> launchValidators = TitaniumCorePlugin.getDefault()
				.getLaunchConfigValidatorRegistry().getLaunchValidators(configuration.getType().getIdentifier());
		// Validators are looked up by the configuration type's identifier. The first non-OK status
		// aborts the launch before the CLI is started.
		if (!CollectionsUtil.isEmpty(launchValidators))
		{
			for (ILaunchValidator validator : launchValidators)
			{
				IStatus status = validator.validate(configuration, launchType, cliArgs, monitor);
				if (status != null && !status.isOK())
				{
					throw new CoreException(status);
				}
			}
		}

		Process p = nodeExecuter.run(true, null, nodeExecuter.getCLIPath(), project.getLocation(), true,
				cliArgs.toArray(new String[cliArgs.size()]));
		// Try to get the exit value of the process!
		try
		{
			// exitValue throws IllegalThreadStateException while the process is still running. So
			// only a process that has already finished with a failure is reported here; a running
			// process is returned to the caller.
			int exit = p.exitValue();
			if (exit != 0)
			{
				throw new CoreException(ProcessUtil.processResult(p));
			}
		}
		catch (IllegalThreadStateException e)
		{
			// process is still running
		}
		return p;
	}

	/**
	 * Returns the wrapped build process. Returns null if the build fails or the debugger
	 * connection fails after the monitor was cancelled, or if the listen socket was already closed
	 * when the connection failed. In debug or profile mode it also blocks until the simulator
	 * connects to the debugger.
	 */
	protected IProcess runOnSimulator(final IProject project, final String mode, DeployTarget deployTarget,
			final DeployType deployType, final LogLevel logLevel, ILaunchConfiguration configuration,
			final ILaunch launch, final IProgressMonitor monitor) throws CoreException
	{
		monitor.beginTask(Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulator_Message, -1);

		final boolean isProfile = ILaunchManager.PROFILE_MODE.equals(mode);
		final boolean debug = ILaunchManager.DEBUG_MODE.equals(mode) || isProfile;

		// only attempt to launch if the debugger has not been turned off!
		if (debug && TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			// The error status carries code 500 and an empty message.
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 500, "", null)); //$NON-NLS-1$
		}

		// Stays null in run mode. Every error path before the build closes it before throwing.
		ServerSocket listenSocket = null;
		if (debug)
		{
			JSLaunchConfigurationHelper.initializeLaunchAttributes(configuration, launch);

			int port = DebugUtil.getDebuggerPort();
			try
			{
				listenSocket = DebugUtil.allocateServerSocket(port);
				// The accept timeout is set only when the debugger debug option is not "true". The
				// value is 60 * 5 * 1000 = 300000 ms, and a timed-out accept surfaces as an
				// IOException in the handler below.
				if (!"true".equals(Platform.getDebugOption("com.aptana.debug.core/debugger_debug"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					listenSocket.setSoTimeout(60 * 5 * 1000); // wait up to 5
																// minutes for a
																// connection
				}
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile",
						Messages.IOSSimulatorLaunchConfigurationDelegate_SocketAllocation_Error, e));
			}
			InetAddress[] addrs = SocketUtil.getLocalAddresses();
			if (addrs.length == 0)
			{
				closeServerSocket(listenSocket);
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile",
						Messages.IOSSimulatorLaunchConfigurationDelegate_LocalAddress_Error));
			}
			// Only the first local address is advertised, joined with the port that was actually
			// bound.
			String debuggerHostPort = MessageFormat.format("{0}:{1}", addrs[0].getHostAddress(), //$NON-NLS-1$
					Integer.toString(listenSocket.getLocalPort()));
			ILaunchConfigurationWorkingCopy cfgWC = configuration.getWorkingCopy();
			cfgWC.setAttribute("simulator_debug_config", debuggerHostPort);
			try
			{
				// The saved copy replaces the local configuration, so the SDK lookup and build
				// below read the new `simulator_debug_config`.
				configuration = cfgWC.doSave();
			}
			catch (CoreException e)
			{
				closeServerSocket(listenSocket);
				throw e;
			}
		}

		TitaniumProject tiProject = new TitaniumProject(project);
		SDKEntity iosSDK;
		try
		{
			iosSDK = getConfiguredIOSSDK(configuration);
		}
		catch (CoreException e)
		{
			closeServerSocket(listenSocket);
			throw e;
		}
		String iosSDKVersion = iosSDK.getVersion();
		String targetDevice = getIOSTargetDevice(tiProject);
		MobileUsageUtil.sendLaunchEvent(iosSDKVersion, targetDevice, tiProject,
				ITitaniumSDKCommandsHandler.LaunchType.SIMULATOR, mode);

		Process buildProcess = null;
		// Build and deploy
		final String BUILD_AND_DEPLOY_LABEL = Messages.NodeTitaniumSDKCommandsHandler_iOSBuildAndDeploy;
		// The same label is used both for the log level setting and as the name of the IProcess
		// created below.
		TitaniumPreferenceUtil.setLogLevel(BUILD_AND_DEPLOY_LABEL, logLevel);
		try
		{
			buildProcess = build(project, deployTarget, mode, LaunchType.SIMULATOR, deployType, logLevel,
					configuration, launch, monitor);
		}
		catch (Exception e)
		{
			// Any failure from build, checked or not, closes the listen socket. The failure is
			// reported only when the monitor has not been cancelled.
			closeServerSocket(listenSocket);
			// When the monitor is cancelled the failure is swallowed and the launch ends with null.
			if (!monitor.isCanceled())
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile",
						Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulatorFailed_Error, e));
			}
			return null;
		}

		try
		{
			final IProcess process = DebugPlugin.newProcess(launch, buildProcess, BUILD_AND_DEPLOY_LABEL);

			// remove the listener when the process terminates
			DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener()
			{
				// Does nothing except unregister itself once this build process terminates.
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

			// Run mode returns here. listenSocket is null, so the finally block has nothing to
			// close.
			if (!debug)
			{
				return process;
			}

			// Lets the listener below close the listen socket when the build process ends. That
			// also unblocks a pending accept, which then fails with an IOException.
			final ServerSocket closeOnTerminateSocket = listenSocket;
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

			// define URI mapper starting with iphone so we give priority to iphone resources
			TitaniumAppURIMapper uriMapper = new TitaniumAppURIMapper(project, new IPath[] {
					Path.fromPortableString("Resources/iphone"), Path.fromPortableString("Resources"), });

			// Only one connection is accepted; the listen socket is closed in the finally block
			// once the debug target is set up or setup fails.
			final Socket finalSocket;
			// application was built and deployed successfully, now attempt to start the JS debugger
			monitor.subTask(isProfile ? Messages.IOSCommandsHelper_WaitingProfiler_Message
					: Messages.IOSSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message);

			// wait for the iPhone Simulator JavaScript VM to start and connect
			finalSocket = listenSocket.accept();

			// The app's VM has connected by this point. The debug target is then built over that
			// socket, with a URI mapper that tries Resources/iphone before Resources.
			monitor.subTask(isProfile ? Messages.IOSCommandsHelper_InitializingProfiler_Message
					: Messages.IOSSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message);

			try
			{
				// If building the connection or the target throws CoreException, the accepted
				// socket is closed before the exception is rethrown.
				JSDebugProcess p = new TitaniumJSDebugProcess(launch, project.getName(), null);
				new JSDebugTarget(launch,
						isProfile ? Messages.IOSCommandsHelper_ProfileTarget_Label
								: Messages.IOSSimulatorLaunchConfigurationDelegate_DebugTarget_Label, p, uriMapper,
						createConnection(finalSocket, mode, new ProtocolLogger("iosdebugger",
								"com.solroro.titanium.mobile"), launch), debug);
			}
			catch (CoreException e)
			{
				try
				{
					finalSocket.close();
				}
				catch (IOException ex)
				{
					// ignore
				}
				throw e;
			}
			return process;
		}
		catch (IOException e)
		{
			// Reached when accept times out, is interrupted by the socket closing, or otherwise
			// fails. The build process is destroyed in every such case.
			if (buildProcess != null)
			{
				buildProcess.destroy();
			}
			// A listen socket that was already closed (for example by the terminate listener) or a
			// cancelled monitor ends the launch quietly with null instead of an error.
			if (!monitor.isCanceled() && listenSocket.isClosed() == false)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile",
						Messages.IOSSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error, e));
			}
		}
		finally
		{
			// Runs on every debug path, including success, because the debugger only needs the
			// single connection it already accepted.
			if (listenSocket != null)
			{
				try
				{
					listenSocket.close();
				}
				catch (IOException ignore)
				{
				}
			}
		}

		// Reached only when an IOException was handled above without throwing.
		return null;
	}

	/**
	 * Uses the cached info map, so a CLI run may be skipped if one happened within the last ten
	 * seconds. The map may be null when the CLI path is missing or `info` fails.
	 */
	protected IOSInfo runPackagePrereqCheck(IProject project)
	{
		Map<String, Object> map = getInfoMap(project);
		return new NodeIOSInfo(map);
	}

	/**
	 * Returns an empty list when no info map is available. With a null type, the profiles under
	 * all four keys are collected, each tagged with its own type. DEVELOPMENT and DISTRIBUTION
	 * read only their own key. ADHOC and ENTERPRISE both collect the adhoc, enterprise and
	 * distribution arrays and tag every entry with the requested type. For example, ENTERPRISE
	 * with 2 adhoc, 1 enterprise and 3 distribution profiles yields 6 entries, all marked
	 * ENTERPRISE.
	 */
	public List<ProvisioningProfile> getProvisioningProfiles(ProvisioningProfileType type)
	{
		List<ProvisioningProfile> provisioningProfiles = new ArrayList<ProvisioningProfile>();
		Map<String, Object> map = getInfoMap(null);
		if (map == null)
		{
			return provisioningProfiles;
		}
		// The cast assumes the JSON parser returned a map for this key. The per-type values are
		// then cast to Object[], the array form the parser produces.
		Map<String, Object> profiles = (Map<String, Object>) map.get(IOS_PROVISIONING_PROFILES_KEY);
		if (profiles != null)
		{
			if (type == null)
			{
				addProvisioningProfiles(ProvisioningProfileType.ADHOC, provisioningProfiles,
						(Object[]) profiles.get(ProvisioningProfileType.ADHOC.value()));
				addProvisioningProfiles(ProvisioningProfileType.ENTERPRISE, provisioningProfiles,
						(Object[]) profiles.get(ProvisioningProfileType.ENTERPRISE.value()));
				addProvisioningProfiles(ProvisioningProfileType.DEVELOPMENT, provisioningProfiles,
						(Object[]) profiles.get(ProvisioningProfileType.DEVELOPMENT.value()));
				addProvisioningProfiles(ProvisioningProfileType.DISTRIBUTION, provisioningProfiles,
						(Object[]) profiles.get(ProvisioningProfileType.DISTRIBUTION.value()));
			}
			else
			{
				switch (type)
				{
					case DEVELOPMENT:
						addProvisioningProfiles(type, provisioningProfiles,
								(Object[]) profiles.get(ProvisioningProfileType.DEVELOPMENT.value()));
						break;

					case DISTRIBUTION:
						addProvisioningProfiles(type, provisioningProfiles,
								(Object[]) profiles.get(ProvisioningProfileType.DISTRIBUTION.value()));
						break;

					// Adhoc and enterprise both offer the adhoc, enterprise and distribution profiles.
					case ADHOC:
					case ENTERPRISE:
						addProvisioningProfiles(type, provisioningProfiles,
								(Object[]) profiles.get(ProvisioningProfileType.ADHOC.value()));
						addProvisioningProfiles(type, provisioningProfiles,
								(Object[]) profiles.get(ProvisioningProfileType.ENTERPRISE.value()));
						addProvisioningProfiles(type, provisioningProfiles,
								(Object[]) profiles.get(ProvisioningProfileType.DISTRIBUTION.value()));
						break;
				}
			}
		}
		return provisioningProfiles;
	}

	/**
	 * Adds a list of provisioning profiles of a specific type to the list of profiles.
	 * 
	 * @param type
	 *            the type of profiles being iterated on.
	 * @param provisioningProfiles
	 *            the list of profiles to add to.
	 * @param mapObjects
	 *            the profile maps from the CLI info output.
	 */
	@SuppressWarnings("unchecked")
	private void addProvisioningProfiles(ProvisioningProfileType type, List<ProvisioningProfile> provisioningProfiles,
			Object[] mapObjects)
	{
		// Each element is treated as a map of string attributes. The profile is built from its
		// appId, name and uuid, with null passed as the fourth argument.
		for (Object mapObj : mapObjects)
		{
			Map<String, String> profileMap = (Map<String, String>) mapObj;
			provisioningProfiles.add(new ProvisioningProfile(profileMap.get(PROFILE_APPID_ATTR),
					profileMap.get("name"), profileMap.get("uuid"), null, type));
		}
	}

	/**
	 * Serves the cached map if it was parsed no more than 10000 ms ago. For example, a run at t=0
	 * is reused at t=9000, but a call at t=10001 runs the CLI again. The cache is not keyed by
	 * project, so a call with a project can get a map produced for another project or for none.
	 */
	private Map<String, Object> getInfoMap(IProject project)
	{
		// Check cache if not expired
		if (cachedInfoMap != null && (System.currentTimeMillis() - lastInfoTimestamp) <= INFO_TIMESTAMP_EXPIRATION)
		{
			return cachedInfoMap;
		}
		// invalidate the cache
		cachedInfoMap = null;

		// Run info command!
		IPath cliPath = nodeExecuter.getCLIPath();
		// Returning null here leaves the cache empty, so the next call tries the CLI again.
		if (cliPath == null)
		{
			IdeLog.logWarning(MobilePlugin.getDefault(), "Could not locate the CLI path to get the info map"); //$NON-NLS-1$
			return null;
		}
		// workingDirectory may be root, we should be ok
		IPath workingDirectory = Path.ROOT;
		// With no project, the `info` command runs from the filesystem root.
		if (project != null)
		{
			workingDirectory = project.getLocation();
		}

		// Requests iOS information as JSON. On success, the status message holds the command
		// output that is parsed below.
		IStatus result = nodeExecuter.runCommandLoggedIn(cliPath, workingDirectory, new String[] { "info", "-o", "json", //$NON-NLS-1$ //$NON-NLS-2$
				"-t", "ios" }); //$NON-NLS-1$ //$NON-NLS-2$

		if (!result.isOK())
		{
			IdeLog.logWarning(MobilePlugin.getDefault(), "Could not get the info map: " + result.getMessage()); //$NON-NLS-1$
			return null;
		}

		// parse and return the output
		cachedInfoMap = (Map<String, Object>) JSON.parse(result.getMessage());
		// The timestamp is updated only after a successful parse, so failures are never cached.
		lastInfoTimestamp = System.currentTimeMillis();
		return cachedInfoMap;
	}

	/**
	 * Returns a one-element list with `--skip-js-minify`, or null when there is no project, the
	 * SDK is older than 3.0.2, or ATTR_MINIFY is true.
	 */
	@Override
	protected List<String> extractAdditionalArguments(ILaunchConfiguration configuration) throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		if (project == null)
		{
			return null;
		}
		TitaniumProject tiProject = new TitaniumProject(project);
		// The check below accepts any result above -1, meaning an equal or newer SDK. For example,
		// SDK 3.1.0 against 3.0.2 compares positive, so minification is skipped unless ATTR_MINIFY
		// is set.
		int cmp = VersionUtil.compareVersions(tiProject.getSDKVersion(), "3.0.2"); //$NON-NLS-1$
		// Strip out the JS minification step if we are building 3.0.2 or greater and the minification was not specified
		if (cmp > -1)
		{
			boolean minify = configuration.getAttribute("ATTR_MINIFY", false); //$NON-NLS-1$
			if (!minify)
			{
				return CollectionsUtil.newList("--skip-js-minify"); //$NON-NLS-1$
			}
		}
		return null;
	}

}
