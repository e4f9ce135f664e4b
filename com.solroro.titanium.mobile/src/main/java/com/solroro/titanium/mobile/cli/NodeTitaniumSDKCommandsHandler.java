/*
 * Drives the Titanium command-line tool for creating, updating, cleaning, building, packaging and
 * launching projects, and for querying its iOS and Android details, falling back to the inherited
 * legacy behaviour when the tool cannot be found or a target is not handled here. Most public
 * methods resolve the tool path through getCLIPath, build an argument list and pass it to run,
 * which logs in first when asked and always prepends the no-banner, no-colors and no-prompt flags.
 * runCommand turns the started process into an IStatus, while the packaging and iOS paths hand the
 * raw process to the debug framework. Login state is shared through fLoggedIn and confirmed
 * against the tool's status output. iOS simulator launches in debug mode open a server socket,
 * store its host and port in the launch configuration, and buildForIOS reads that value back to
 * pass the debug host to the build.
 */
package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.ITitaniumUserListener;
import com.solroro.titanium.core.ProjectData;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumUserManager;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumAppURIMapper;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.user.TitaniumUser;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.aptana.core.IFilter;
import com.aptana.core.ShellExecutable;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ExecutableUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.debug.core.util.DebugUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.internal.model.DebugConnection;
import com.aptana.js.debug.core.internal.model.JSDebugProcess;
import com.aptana.js.debug.core.internal.model.JSDebugTarget;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.osgi.util.NLS;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Extends the legacy handler so that every operation without a usable command-line path can
 * delegate to the same-named super method; restriction warnings are suppressed because the debug
 * classes used come from internal packages.
 */
@SuppressWarnings("restriction")
public class NodeTitaniumSDKCommandsHandler extends LegacyTitaniumSDKCommandsHandler implements
		ITitaniumSDKCommandsHandler
{
	/**
	 * Platforms that build() is allowed to send to the command-line tool; a project whose tiapp
	 * deploy targets include anything else is built through the legacy path instead.
	 */
	private static final Set<String> SUPPORTED_BUILD_PLATFORMS = CollectionsUtil.newSet("mobileweb", //$NON-NLS-1$
			"iphone", "ipad"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Always placed ahead of the caller's arguments by run(), so output stays plain text that can
	 * be parsed and the tool never waits on interactive input.
	 */
	private static final String NO_COLORS = "--no-colors"; //$NON-NLS-1$
	private static final String NO_BANNER = "--no-banner"; //$NON-NLS-1$
	private static final String NO_PROMPT = "--no-prompt"; //$NON-NLS-1$

	private static final String DEPLOY_TYPE = "--deploy-type"; //$NON-NLS-1$
	private static final String LOG_LEVEL = "--log-level"; //$NON-NLS-1$
	private static final String NAME = "--name"; //$NON-NLS-1$
	private static final String FORCE = "--force"; //$NON-NLS-1$
	private static final String PROJECT_DIR = "--project-dir"; //$NON-NLS-1$
	private static final String WORKSPACE_DIR = "--workspace-dir"; //$NON-NLS-1$
	private static final String VERBOSE = "--verbose"; //$NON-NLS-1$
	private static final String SDK = "--sdk"; //$NON-NLS-1$
	private static final String ID = "--id"; //$NON-NLS-1$
	private static final String TYPE = "--type"; //$NON-NLS-1$
	private static final String APP_TYPE = "app"; //$NON-NLS-1$
	private static final String PLATFORMS = "--platforms"; //$NON-NLS-1$
	private static final String PLATFORM = "--platform"; //$NON-NLS-1$
	private static final String BUILD_ONLY = "--build-only"; //$NON-NLS-1$
	private static final String TARGET = "--target"; //$NON-NLS-1$
	private static final String DEVELOPER_NAME = "--developer-name"; //$NON-NLS-1$
	private static final String DISTRIBUTION_NAME = "--distribution-name"; //$NON-NLS-1$
	private static final String PP_UUID = "--pp-uuid"; //$NON-NLS-1$
	private static final String SIMULATOR_VERSION = "--sim-version"; //$NON-NLS-1$
	private static final String DEVICE_FAMILY = "--device-family"; //$NON-NLS-1$
	private static final String IOS_VERSION = "--ios-version"; //$NON-NLS-1$
	private static final String DEBUG_HOST = "--debug-host"; //$NON-NLS-1$
	private static final String KEYCHAIN = "--keychain"; //$NON-NLS-1$
	private static final String OUTPUT = "-o"; //$NON-NLS-1$
	private static final String OUTPUT_DIR = "--output-dir"; //$NON-NLS-1$
	private static final String BUILD_TYPE = "--build-type"; //$NON-NLS-1$
	/**
	 * Unlike most constants here this has no leading dashes; updateProject passes it as a bare
	 * word right before the comma-joined target list.
	 */
	private static final String DEPLOYMENT_TARGETS = "deployment-targets"; //$NON-NLS-1$
	private static final String JSON_OUTPUT = "json"; //$NON-NLS-1$
	private static final String INFO_TYPES = "-t"; //$NON-NLS-1$
	private static final String ANDROID = "android"; //$NON-NLS-1$
	private static final String IOS = "ios"; //$NON-NLS-1$

	private static final String LOGIN = "login"; //$NON-NLS-1$
	private static final String LOGOUT = "logout"; //$NON-NLS-1$
	private static final String CLEAN = "clean"; //$NON-NLS-1$
	private static final String CREATE = "create"; //$NON-NLS-1$
	private static final String BUILD = "build"; //$NON-NLS-1$
	private static final String PROJECT = "project"; //$NON-NLS-1$
	private static final String STATUS = "status"; //$NON-NLS-1$
	private static final String INFO = "info"; //$NON-NLS-1$

	/**
	 * Cached result of getCLIPath, read and written only inside that synchronized method; stays
	 * null while no executable has been found, so the search is retried on the next call.
	 */
	private IPath fCLIPath;
	/**
	 * Becomes true only after login() gets an OK status; loggedIn() returns false without asking
	 * the tool while this is false.
	 */
	private boolean fLoggedIn;

	/**
	 * Registers a user listener so that signing out in the IDE also runs the tool's logout
	 * command; signing in does nothing here because login happens lazily on the next command that
	 * needs it.
	 */
	public NodeTitaniumSDKCommandsHandler()
	{
		getUserManager().addUserListener(new ITitaniumUserListener()
		{
			public void loggedIn(TitaniumUser user)
			{
			}

			public void loggedOut()
			{
				logout();
			}
		});
	}

	/**
	 * Creates the project with the tool, running it in the parent directory of the project
	 * location (for /ws/MyApp it runs in /ws and passes /ws as the workspace directory).
	 */
	public IStatus createProject(ProjectData projectData, IProgressMonitor monitor)
	{
		IPath cliPath = getCLIPath();
		if (cliPath == null)
		{
			IdeLog.logWarning(
					MobilePlugin.getDefault(),
					"Could not locate the CLI path. Running the legacy createProject() command..."); //$NON-NLS-1$
			return super.createProject(projectData, monitor);
		}

		try
		{
			// The existing .project file is read before the tool runs; if it cannot be read the
			// IOException path returns an error status and the tool is not started at all.
			File dotProjectFile = projectData.getProjectLocation().append(".project").toFile(); //$NON-NLS-1$
			String dotProjectContent = IOUtil.read(new FileInputStream(dotProjectFile));

			IStatus status = runCommandLoggedIn(
					cliPath,
					projectData.getProjectLocation().removeLastSegments(1),
					CREATE, PLATFORMS, getProjectCreationPlatforms(projectData),
					TYPE, APP_TYPE,
					ID, projectData.appId,
					SDK, projectData.sdkVersion,
					WORKSPACE_DIR, projectData.getProjectLocation().removeLastSegments(1).toOSString(),
					NAME, projectData.projectName,
					VERBOSE, FORCE);

			// After a successful create, the saved content is written back, replacing whatever the
			// tool left in .project; on a failed run the file is left as the tool left it.
			if (status.isOK())
			{
				IOUtil.write(new FileOutputStream(dotProjectFile), dotProjectContent);
			}

			return status;
		}
		catch (IOException e)
		{
			IStatus status = new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
					"Error while reading/writing the .project file"); //$NON-NLS-1$
			IdeLog.logError(MobilePlugin.getDefault(), status.getMessage());
			return status;
		}
	}

	/**
	 * Regenerates project settings for the given deploy targets, joined with commas (for example
	 * {iphone, android} becomes "iphone,android"), using the SDK version the project already
	 * declares.
	 */
	public IStatus updateProject(IProject project, Set<String> deployTargets, IProgressMonitor monitor)
	{
		IPath cliPath = getCLIPath();
		if (cliPath == null)
		{
			IdeLog.logWarning(
					MobilePlugin.getDefault(),
					"Could not locate the CLI path. Running the legacy updateProject() command..."); //$NON-NLS-1$
			return super.updateProject(project, deployTargets, monitor);
		}

		IPath location = project.getLocation();
		TitaniumProject tiProject = new TitaniumProject(project);
		IStatus result = runCommandLoggedIn(cliPath, project.getLocation(),
				PROJECT, SDK, tiProject.getSDKVersion(), PROJECT_DIR,
				location.toOSString(),
				DEPLOYMENT_TARGETS, StringUtil.join(",", deployTargets)); //$NON-NLS-1$
		if (!result.isOK())
		{
			IdeLog.logError(MobilePlugin.getDefault(), "Error updating the project."); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Asks the tool to clean the project; if the tool reports failure, the manual clean from the
	 * parent class runs and its status is returned instead of the tool's.
	 */
	public IStatus clean(IProject project, IProgressMonitor monitor)
	{
		IPath cliPath = getCLIPath();
		if (cliPath == null)
		{
			IdeLog.logWarning(
					MobilePlugin.getDefault(),
					"Could not locate the CLI path. Running the legacy clean() command..."); //$NON-NLS-1$
			return super.clean(project, monitor);
		}

		IPath location = project.getLocation();
		TitaniumProject tiProject = new TitaniumProject(project);
		IStatus result = runCommandLoggedIn(cliPath, location, SDK, tiProject.getSDKVersion(), CLEAN, PROJECT_DIR,
				location.toOSString());
		if (!result.isOK())
		{
			IdeLog.logError(MobilePlugin.getDefault(), "Error cleaning the project. A manual clean will be performed."); //$NON-NLS-1$
			return manualClean(project, monitor);
		}
		return result;
	}

	/**
	 * Only iPhone, iPad and iOS targets are handled here, as a device build; "debug" mode selects
	 * the development deploy type and any other mode production, and logging is fixed at Trace.
	 */
	public IProcess installOnDevice(IProject project, DeployTarget target, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		switch (target)
		{
			case IPHONE:
			case IPAD:
			case IOS:
				return buildForIOS(project, target, mode, LaunchType.DEVICE,
						"debug".equals(mode) ? DeployType.DEVELOPMENT : DeployType.PRODUCTION, //$NON-NLS-1$
						LogLevel.Trace, configuration, launch, monitor);
			default:
				return super.installOnDevice(project, target, configuration, mode, launch, monitor);
		}
	}

	/**
	 * Builds through the tool only when every deploy target in tiapp is one of the supported
	 * platforms; for example {iphone, android} filters to [iphone], the sizes 2 and 1 differ, and
	 * the legacy build runs.
	 */
	public IStatus build(IProject project, DeployType deployType, LogLevel logLevel, IProgressMonitor monitor)
	{
		try
		{
			IPath cliPath = getCLIPath();
			if (cliPath == null)
			{
				IdeLog.logWarning(
						MobilePlugin.getDefault(),
						"Could not locate the CLI path. Running the legacy build() command..."); //$NON-NLS-1$
				return super.build(project, deployType, logLevel, monitor);
			}

			TitaniumProject tiProject = new TitaniumProject(project);
			Collection<String> deployTargets = TiAppModelUtil.getDeployTargetsTypes(tiProject.getTiAppModel());

			List<String> supportedDeployTargets = CollectionsUtil.filter(deployTargets, new IFilter<String>()
			{
				public boolean include(String item)
				{
					return SUPPORTED_BUILD_PLATFORMS.contains(item);
				}
			});

			// An empty target collection also passes this size check (0 equals 0) and goes to the
			// tool with an empty platform list.
			if (deployTargets.size() == supportedDeployTargets.size())
			{
				return runCommandLoggedIn(cliPath, project.getLocation(), BUILD, PLATFORM, StringUtil.join(",",
						supportedDeployTargets), BUILD_ONLY, SDK, tiProject.getSDKVersion(), DEPLOY_TYPE, deployType
						.toString(), LOG_LEVEL, logLevel.toString(), PROJECT_DIR, project.getLocation().toOSString());
			}
		}
		catch (Exception e)
		{
			return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e);
		}

		return super.build(project, deployType, logLevel, monitor);
	}

	/**
	 * Runs the tool and waits for its result through ProcessUtil.processResult; a CoreException
	 * from run() (missing path, failed login, IO error) becomes the returned status.
	 */
	private IStatus runCommand(boolean loginIfNecessary, IPath cliPath, IPath location, String... arguments)
	{
		try
		{
			Process p = run(loginIfNecessary, cliPath, location, arguments);
			return ProcessUtil.processResult(p);
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
	}

	/**
	 * Starts the tool process and returns it without waiting; when loginIfNecessary is set and
	 * loggedIn() reports false, login() must succeed first or its failing status is thrown.
	 */
	private Process run(boolean loginIfNecessary, IPath cliPath, IPath location, String... arguments)
			throws CoreException
	{
		if (cliPath == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
					Messages.NodeTitaniumSDKCommandsHandler_noCLIPathError));
		}
		if (loginIfNecessary && !loggedIn())
		{
			IStatus status = login();
			if (status != null && !status.isOK())
			{
				throw new CoreException(status);
			}
		}

		try
		{
			// The fixed flags come first, followed by the caller's arguments in their given order.
			List<String> newAras = CollectionsUtil.newList(NO_BANNER, NO_COLORS, NO_PROMPT);
			newAras.addAll(Arrays.asList(arguments));

			// When a user is signed in and the password is non-empty, it is added to the child
			// process environment under a fixed key; with no user or an empty password the
			// environment is passed on without it.
			String password = null;
			TitaniumUser user = this.getUserManager().getSignedInUser();
			if (user != null)
			{
				password = user.getPassword();
			}

			// Starts from the shell environment for the working location so the tool sees the
			// usual PATH and variables, with an empty map as the fallback when none is available.
			Map<String, String> environment = ShellExecutable.getEnvironment(location);
			if (environment == null)
			{
				environment = new HashMap<String, String>();
			}

			if (!StringUtil.isEmpty(password))
			{
				environment.put("textToObfuscate", password); //$NON-NLS-1$
			}

			return ProcessUtil.run(cliPath.toOSString(), location, environment,
					newAras.toArray(new String[newAras.size()]));
		}
		catch (IOException e)
		{
			// IO failures while starting the process are rethrown as CoreException so callers only
			// deal with one exception type.
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	/**
	 * Two-step check: the local flag must be set by an earlier login(), and then the tool's status
	 * command, asked for JSON, must report loggedIn as true; any parse failure or missing map
	 * counts as not logged in.
	 */
	private boolean loggedIn()
	{
		if (!fLoggedIn)
		{
			return false;
		}

		// Uses the no-login path so that checking the login state can never itself trigger a login
		// and recurse.
		IStatus result = runCommandWithNoLogin(null, STATUS, NO_BANNER, NO_COLORS, NO_PROMPT, OUTPUT, JSON_OUTPUT);
		String output = result.getMessage();
		try
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) JSON.parse(output);
			return Boolean.TRUE.equals(map.get("loggedIn")); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Public entry for commands that must not trigger a login; it resolves the tool path itself,
	 * so a missing path yields the noCLIPath error status.
	 */
	public IStatus runCommandWithNoLogin(IPath location, String... arguments)
	{
		return runCommand(false, getCLIPath(), location, arguments);
	}

	private IStatus runCommandLoggedIn(IPath cliPath, IPath location, String... arguments)
	{
		return runCommand(true, cliPath, location, arguments);
	}

	/**
	 * Synchronized so concurrent callers share one search; on Windows the candidate is
	 * titanium.cmd under the expanded %APPDATA%\npm, elsewhere /usr/local/bin/titanium, and these
	 * candidates are handed to ExecutableUtil.find with a filter.
	 */
	protected synchronized IPath getCLIPath()
	{
		if (fCLIPath == null)
		{
			List<IPath> locations;
			if (PlatformUtil.isWindows())
			{
				locations = CollectionsUtil.newList(Path.fromOSString(PlatformUtil
						.expandEnvironmentStrings("%APPDATA%\\npm\\titanium.cmd"))); //$NON-NLS-1$
			}
			else
			{
				locations = CollectionsUtil.newList(Path.fromOSString("/usr/local/bin/titanium")); //$NON-NLS-1$
			}

			// Locally constant, for inner class below.
			final boolean isWindows = "win32".equals(Platform.getOS()); //$NON-NLS-1$

			fCLIPath = ExecutableUtil.find("titanium", true, locations, new FileFilter() //$NON-NLS-1$
					{
						public boolean accept(File pathname)
						{

							// Only on Windows are paths containing "mobilesdk" rejected; on other
							// systems every found path is accepted.
							if (isWindows)
							{
								// Skip executables found inside the mobile SDK folders
								if (pathname.getPath().indexOf("mobilesdk") >= 0) //$NON-NLS-1$
								{
									return false;
								}
							}

							return true;
						}
					});
		}
		return fCLIPath;
	}

	/**
	 * Builds the comma-separated --platforms value in a fixed order: iOS group, android,
	 * mobileweb, blackberry. Selecting iphone, ipad, android and mobileweb with an Android SDK
	 * found gives "ios,android,mobileweb".
	 */
	private String getProjectCreationPlatforms(ProjectData projectData)
	{
		List<String> platforms = new ArrayList<String>();
		// Both iphone and ipad collapse into the single ios platform; if only one is selected it
		// is passed under its own name.
		if (projectData.selectedItems.contains("iphone") //$NON-NLS-1$
				&& projectData.selectedItems.contains("ipad")) //$NON-NLS-1$
		{
			platforms.add(IOS);
		}
		else if (projectData.selectedItems.contains("iphone")) //$NON-NLS-1$
		{
			platforms.add("iphone"); //$NON-NLS-1$
		}
		else if (projectData.selectedItems.contains("ipad")) //$NON-NLS-1$
		{
			platforms.add("ipad"); //$NON-NLS-1$
		}

		SDKEntity androidSDK = null;
		// Android and BlackBerry are added only when their SDK locator finds an SDK; otherwise an
		// error is logged and the platform is silently left out of the list.
		if (projectData.selectedItems.contains(ANDROID))
		{
			androidSDK = AndroidSDKLocator.getDefaultVersion();
			if (androidSDK != null)
			{
				platforms.add(ANDROID);
			}
			else
			{
				IdeLog.logError(MobilePlugin.getDefault(), NLS.bind(
						Messages.LegacyTitaniumSDKCommandsHandler_missingSDKPath, TitaniumConstants.ANDROID_NAME));
			}
		}

		if (projectData.selectedItems.contains("mobileweb")) //$NON-NLS-1$
		{
			platforms.add("mobileweb"); //$NON-NLS-1$
		}

		if (projectData.selectedItems.contains("blackberry")) //$NON-NLS-1$
		{
			SDKEntity blackBerrySDK = BlackBerrySDKLocator.getInstance().getLatestVersion();
			if (blackBerrySDK != null)
			{
				platforms.add("blackberry"); //$NON-NLS-1$
			}
			else
			{
				IdeLog.logError(MobilePlugin.getDefault(), NLS.bind(
						Messages.LegacyTitaniumSDKCommandsHandler_missingSDKPath, TitaniumConstants.BLACKBERRY_NAME));
			}
		}

		return StringUtil.join(",", platforms); //$NON-NLS-1$
	}

	/**
	 * Logs in with the signed-in user's name and password, running from the file-system root; the
	 * OK status sets fLoggedIn, while a failing status is returned with the flag left unchanged.
	 */
	private IStatus login()
	{
		TitaniumUser user = getUserManager().getSignedInUser();
		IStatus status = runCommandWithNoLogin(Path.ROOT, LOGIN, user.getUsername(), user.getPassword());
		if (status != null && status.isOK())
		{
			fLoggedIn = true;
		}
		return status;
	}

	/**
	 * Protected so the user-manager source can be replaced; the constructor and run() both read
	 * the signed-in user through it.
	 */
	protected TitaniumUserManager getUserManager()
	{
		return TitaniumCorePlugin.getDefault().getUserManager();
	}

	/**
	 * Runs the tool's logout from the root without a login check; called from the listener
	 * registered in the constructor.
	 */
	private IStatus logout()
	{
		return runCommandWithNoLogin(Path.ROOT, LOGOUT);
	}

	/**
	 * Starts a packaging build and returns the running process; mobile web is built as production,
	 * iOS targets as a distribution build, and every other target goes to the legacy packager with
	 * a warning.
	 */
	public Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		IPath cliPath = getCLIPath();
		if (cliPath == null)
		{
			IdeLog.logWarning(MobilePlugin.getDefault(),
					"Could not locate the CLI path. Running the legacy packageProject() command..."); //$NON-NLS-1$
			return super.packageProject(project, deployTarget, logLevel, configuration, monitor);
		}

		TitaniumProject tiProject = new TitaniumProject(project);
		switch (deployTarget)
		{
			case MOBILE_WEB:
				return run(true, cliPath, project.getLocation(), BUILD, PLATFORM, deployTarget.platformArg(), SDK,
						tiProject.getSDKVersion(), DEPLOY_TYPE, DeployType.PRODUCTION.toString(), LOG_LEVEL, logLevel
								.toString(), PROJECT_DIR, project.getLocation().toOSString());
			case IPHONE:
			case IPAD:
			case IOS:
				// Signing details come from launch configuration attributes, each defaulting to an
				// empty string; the iOS SDK lookup can throw, which ends packaging before the tool
				// starts.
				SDKEntity iosSDK = getConfiguredIOSSDK(configuration);
				String certName = configuration.getAttribute("certificate", StringUtil.EMPTY); //$NON-NLS-1$
				String uuid = configuration.getAttribute("uuid", StringUtil.EMPTY); //$NON-NLS-1$
				String keychain = configuration.getAttribute("keychain", StringUtil.EMPTY); //$NON-NLS-1$
				String outputPathValue = configuration.getAttribute("distribute_path", StringUtil.EMPTY); //$NON-NLS-1$
				IPath outputPath = Path.fromOSString(outputPathValue);
				String outputFormat = configuration.getAttribute("output_format", StringUtil.EMPTY); //$NON-NLS-1$
				// Any non-empty output_format selects the ad hoc distribution target; an empty one
				// selects the App Store target.
				boolean isAdhoc = !StringUtil.isEmpty(outputFormat);

				return run(true, cliPath, project.getLocation(), BUILD, PLATFORM, deployTarget.platformArg(), SDK,
						tiProject.getSDKVersion(), LOG_LEVEL, logLevel.toString(), PROJECT_DIR, project.getLocation()
								.toOSString(), BUILD_TYPE, DeployType.PRODUCTION.toString(), DISTRIBUTION_NAME,
						certName, IOS_VERSION, iosSDK.getVersion(), KEYCHAIN, keychain, OUTPUT_DIR,
						outputPath.toOSString(), PP_UUID, uuid, TARGET,
						isAdhoc ? LaunchType.DIST_ADHOC.toString() : LaunchType.DIST_APPSTORE.toString());

			default:
				IdeLog.logWarning(
						MobilePlugin.getDefault(),
						MessageFormat
								.format(
										"Deploy target {0} not yet supported by new CLI. Running the legacy packageProject() command...",
										deployTarget.platformArg())); //$NON-NLS-1$
				return super.packageProject(project, deployTarget, logLevel, configuration, monitor);
		}
	}

	/**
	 * Asks the tool for its iOS information as JSON and wraps it in NodeIOSInfo; it runs in the
	 * project location or the root when project is null, and a failing command falls back to the
	 * legacy check.
	 */
	public IOSInfo runPackagePrereqCheck(IProject project)
	{
		IPath cliPath = getCLIPath();
		if (cliPath == null)
		{
			IdeLog.logWarning(MobilePlugin.getDefault(),
					"Could not locate the CLI path. Running the legacy runPackagePrereqCheck() command..."); //$NON-NLS-1$
			return super.runPackagePrereqCheck(project);
		}

		IPath workingDir = Path.ROOT;
		if (project != null)
		{
			workingDir = project.getLocation();
		}
		IStatus result = runCommandLoggedIn(cliPath, workingDir, INFO, OUTPUT, JSON_OUTPUT, INFO_TYPES, IOS);
		if (!result.isOK())
		{
			return super.runPackagePrereqCheck(project);
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) JSON.parse(result.getMessage());
		return new NodeIOSInfo(map);
	}

	/**
	 * Lists Android targets from the tool's JSON info, without logging in, reshaped to the keys
	 * callers read: id, apiLevel, ABIs and a decorated name.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getAndroidTargets(IPath sdkPath) throws CoreException
	{
		IPath cliPath = getCLIPath();
		if (cliPath == null)
		{
			IdeLog.logWarning(MobilePlugin.getDefault(),
					"Could not locate the CLI path. Running the legacy getAVDs() command..."); //$NON-NLS-1$
			return super.getAndroidTargets(sdkPath);
		}

		IStatus result = runCommand(false, cliPath, Path.ROOT, INFO, OUTPUT, JSON_OUTPUT, INFO_TYPES, ANDROID);
		if (result != null && result.isOK())
		{
			String output = result.getMessage();
			try
			{
				// The container factory makes every JSON object a HashMap and every array an
				// ArrayList, so the target maps can be changed with put() below.
				Map<String, Object> map = (Map<String, Object>) new JSONParser().parse(output,
						new ContainerFactory()
						{
							@SuppressWarnings("rawtypes")
							public Map createObjectContainer()
							{
								return new HashMap<String, Object>();
							}

							@SuppressWarnings("rawtypes")
							public List creatArrayContainer()
							{
								return new ArrayList<Object>();
							}
						});
				Map<String, Object> android = (Map<String, Object>) map.get(ANDROID);
				if (android == null)
				{
					// Couldn't get info from CLI, fall back to the legacy lookup
					return super.getAndroidTargets(sdkPath);
				}
				String path = (String) android.get("sdkPath"); //$NON-NLS-1$
				// The tool's answer is used only when it describes the same SDK path the caller
				// asked about.
				if (!Path.fromOSString(path).equals(sdkPath))
				{
					// CLI reports a different SDK, fall back to the legacy lookup
					return super.getAndroidTargets(sdkPath);
				}

				List<Map<String, Object>> returnMap = new ArrayList<Map<String, Object>>();
				// Each target arrives keyed by its id; the key is copied into the map as "id" so
				// the result list keeps it.
				Map<String, Object> targetMap = (Map<String, Object>) android.get("targets"); //$NON-NLS-1$
				for (Map.Entry<String, Object> entry : targetMap.entrySet())
				{
					Map<String, Object> target = (Map<String, Object>) entry.getValue();
					String id = entry.getKey();
					target.put("id", id); //$NON-NLS-1$

					String value = (String) target.get("api-level"); //$NON-NLS-1$
					Map<String, Object> basedOn = (Map<String, Object>) target.get("based-on"); //$NON-NLS-1$
					// apiLevel comes from the target's own api-level, or else from its based-on
					// entry; with neither, no apiLevel key is added.
					if (value == null)
					{
						if (basedOn != null)
						{
							target.put("apiLevel", basedOn.get("api-level")); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
					else
					{
						target.put("apiLevel", value); //$NON-NLS-1$
					}

					List<String> abis = (List<String>) target.get("abis"); //$NON-NLS-1$
					target.put("ABIs", abis); //$NON-NLS-1$

					String name = (String) target.get("name"); //$NON-NLS-1$
					// A target with a based-on entry gets its Android version appended, so "Google
					// APIs" with android-version 4.2 becomes "Google APIs (Android 4.2)"; an empty
					// version leaves the name as is.
					if (name != null && basedOn != null)
					{
						String androidVersion = (String) basedOn.get("android-version"); //$NON-NLS-1$
						if (!StringUtil.isEmpty(androidVersion))
						{
							target.put("name", MessageFormat.format("{0} (Android {1})", name, androidVersion)); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}

					returnMap.add(target);
				}
				return returnMap;
			}
			catch (ParseException e)
			{
				// When the output is not valid JSON, the error message keeps only the text from
				// the last "Exception:" onward, or the whole output if that marker is absent, and
				// is reported with code 1002.
				int lastIndexOf = output.lastIndexOf("Exception:"); //$NON-NLS-1$
				String msg = output;
				if (lastIndexOf > -1)
				{
					msg = output.substring(lastIndexOf);
				}

				throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, 1002, msg, e));
			}
		}
		// A null or failing status from the tool also ends in the legacy lookup.
		return super.getAndroidTargets(sdkPath);
	}

	/**
	 * Routes a launch by target and launch type; iOS simulator and device launches return OK once
	 * started, and failures surface as thrown CoreExceptions rather than a returned status.
	 */
	public IStatus run(IProject project, DeployTarget deployTarget, String mode, LaunchType launchType,
			DeployType deployType, LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		switch (deployTarget)
		{
			case MOBILE_WEB:
				return runForMobileWeb(project, deployTarget, deployType, logLevel, monitor);
			case IPHONE:
			case IPAD:
			case IOS:
				switch (launchType)
				{
					case SIMULATOR:
						runIOSSimulator(project, mode, deployTarget, deployType, logLevel, configuration, launch,
								monitor);
						return Status.OK_STATUS;
					case DEVICE:
						runOnIOSDevice(project, mode, deployType, logLevel, configuration, launch, monitor);
						return Status.OK_STATUS;
					default:
						return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, MessageFormat.format(
								"Unsupported launch type \"{0}\" for \"{1}\"", launchType, deployTarget));
				}
			default:
				return super.run(project, deployTarget, mode, launchType, deployType, logLevel, configuration, launch,
						monitor);
		}
	}

	/**
	 * Launches the app in the iOS simulator, optionally wiring up the JavaScript debugger, and
	 * attaches the build process to the launch.
	 */
	private void runIOSSimulator(IProject project, String mode, DeployTarget deployTarget, DeployType deployType,
			LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		monitor.beginTask(Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulator_Message, -1);

		final boolean debug = "debug".equals(mode); //$NON-NLS-1$

		// Debugging with the debugger turned off is refused with code 500 and an empty message,
		// before any socket is opened.
		if (debug && TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			throw new CoreException(new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID,
					500, StringUtil.EMPTY, null));
		}
		ServerSocket listenSocket = null;
		if (debug)
		{
			JSLaunchConfigurationHelper.initializeLaunchAttributes(configuration, launch);

			int port = DebugUtil.getDebuggerPort();
			try
			{
				// The server socket is opened before the build so its real port can be written
				// into the configuration that buildForIOS reads.
				listenSocket = DebugUtil.allocateServerSocket(port);
				if (!"true".equals(Platform.getDebugOption("com.aptana.debug.core/debugger_debug"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					// The five-minute accept timeout applies unless the debugger_debug option is
					// set to true, in which case accept waits without a limit.
					listenSocket.setSoTimeout(300 * 1000); // 5 min
				}
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
						Messages.IOSSimulatorLaunchConfigurationDelegate_SocketAllocation_Error, e));
			}

			// The first local address is used; with none available the socket is closed and the
			// launch fails.
			InetAddress[] localAddresses = SocketUtil.getLocalAddresses();
			if (localAddresses.length == 0)
			{
				IOSCommandsHelper.closeServerSocket(listenSocket);
				throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
						Messages.IOSSimulatorLaunchConfigurationDelegate_LocalAddress_Error));
			}
			// Host address and port joined with a colon; buildForIOS passes this value as the
			// --debug-host argument when it is non-empty.
			String debuggerHostPort = MessageFormat.format("{0}:{1}", //$NON-NLS-1$
					localAddresses[0].getHostAddress(), Integer.toString(listenSocket.getLocalPort()));

			ILaunchConfigurationWorkingCopy workingCopy = configuration.getWorkingCopy();
			workingCopy.setAttribute("simulator_debug_config", debuggerHostPort); //$NON-NLS-1$
			try
			{
				// The saved configuration replaces the local one so the new attribute is visible
				// to getConfiguredIOSSDK and buildForIOS below.
				configuration = workingCopy.doSave();
			}
			catch (CoreException e)
			{
				IOSCommandsHelper.closeServerSocket(listenSocket);
				throw e;
			}
		}

		// Any running simulator is stopped before building so the new build starts in a fresh
		// simulator.
		killIOSSimulator();

		TitaniumProject tiProject = new TitaniumProject(project);
		SDKEntity iosSDK;
		// Every failure from here up to the build closes the listen socket before rethrowing, so a
		// failed launch never leaves the port open.
		try
		{
			iosSDK = getConfiguredIOSSDK(configuration);
		}
		catch (CoreException e)
		{
			IOSCommandsHelper.closeServerSocket(listenSocket);
			throw e;
		}
		String iosSDKVersion = iosSDK.getVersion();
		String targetDevice = getIOSTargetDevice(tiProject);

		MobileUsageUtil.sendLaunchEvent(iosSDKVersion, targetDevice, tiProject, LaunchType.SIMULATOR, debug);

		IProcess installProcess = null;
		try
		{
			installProcess = buildForIOS(project, deployTarget, mode, LaunchType.SIMULATOR, deployType, logLevel,
					configuration, launch, monitor);
		}
		catch (Exception e)
		{
			// A build failure closes the listen socket; after cancellation it ends the launch quietly.
			IOSCommandsHelper.closeServerSocket(listenSocket);
			if (!monitor.isCanceled())
			{
				throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
						Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulatorFailed_Error, e));
			}
			return;
		}

		try
		{
			// The build process is final-copied for the listeners, which stop the simulator when
			// that process terminates and then remove themselves.
			final IProcess process = installProcess;
			DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener()
			{
				public void handleDebugEvents(DebugEvent[] events)
				{
					for (DebugEvent event : events)
					{
						if (event.getKind() == DebugEvent.TERMINATE && event.getSource().equals(process))
						{
							killIOSSimulator();
							DebugPlugin.getDefault().removeDebugEventListener(this);
						}
					}
				}
			});

			launch.addProcess(process);

			if (debug)
			{
				final ServerSocket closeOnTerminateSocket = listenSocket;
				// In debug mode a second terminate listener closes the listen socket, covering a
				// process that ends while accept() is still waiting.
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
									}
								}
								DebugPlugin.getDefault().removeDebugEventListener(this);
							}
						}
					}
				});

				// Maps script URIs in the running app back to project files, with Resources/iphone
				// given before Resources.
				TitaniumAppURIMapper uriMapper = new TitaniumAppURIMapper(project, new IPath[] {
						Path.fromPortableString("Resources/iphone"), Path.fromPortableString("Resources") }); //$NON-NLS-1$ //$NON-NLS-2$

				monitor.subTask(Messages.IOSSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message);
				// Blocks until the app connects to the debugger or the timeout fires; a timeout
				// arrives as an IOException and is handled below.
				Socket socket = listenSocket.accept();

				monitor.subTask(Messages.IOSSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message);
				try
				{
					JSDebugProcess debugProcess = new JSDebugProcess(launch, project.getName(), null);
					new JSDebugTarget(launch, Messages.IOSSimulatorLaunchConfigurationDelegate_DebugTarget_Label,
							debugProcess, uriMapper, DebugConnection.createConnection(socket, new ProtocolLogger(
									"iosdebugger", MobilePlugin.PLUGIN_ID)), debug); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					// If the debug target cannot be created the accepted socket is closed before
					// the error is rethrown.
					try
					{
						socket.close();
					}
					catch (IOException e1)
					{
					}
					throw e;
				}
			}
		}
		catch (IOException e)
		{
			// The only IOExceptions here come from the debug branch, so listenSocket is set; the
			// build process is stopped, and the error is raised unless the launch was cancelled or
			// the socket was already closed by the terminate listener.
			if (installProcess != null)
			{
				installProcess.terminate();
			}
			if (!monitor.isCanceled() && !listenSocket.isClosed())
			{
				throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
						Messages.IOSSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error, e));
			}
		}
		finally
		{
			// The listen socket is closed on every path; a connected debug session keeps working
			// because it uses the accepted socket, not this one.
			if (listenSocket != null)
			{
				try
				{
					listenSocket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Unlike the other operations, a missing tool path is an error here instead of a fall back;
	 * the build runs in the project location and waits for the result.
	 */
	private IStatus runForMobileWeb(IProject project, DeployTarget deployTarget, DeployType deployType,
			LogLevel logLevel, IProgressMonitor monitor) throws CoreException
	{
		IPath cliPath = getCLIPath();
		if (cliPath == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
					Messages.NodeTitaniumSDKCommandsHandler_noCLIPathError));
		}

		TitaniumProject titaniumProject = new TitaniumProject(project);
		return runCommandLoggedIn(cliPath, project.getLocation(), BUILD, PLATFORM, deployTarget.platformArg(), SDK,
				titaniumProject.getSDKVersion(), DEPLOY_TYPE, deployType.toString(), LOG_LEVEL, logLevel.toString());
	}

	/**
	 * Builds the iOS argument list for the launch type, starts the tool, and returns the process
	 * wrapped for the debug framework.
	 */
	private IProcess buildForIOS(IProject project, DeployTarget deployTarget, String mode, LaunchType launchType,
			DeployType deployType, LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		boolean debug = "debug".equals(mode); //$NON-NLS-1$
		SDKEntity iosSDK = getConfiguredIOSSDK(configuration);
		TitaniumProject titaniumProject = new TitaniumProject(project);
		List<String> arguments = CollectionsUtil.newList(BUILD, PLATFORM, deployTarget.platformArg(), SDK,
				titaniumProject.getSDKVersion(), LOG_LEVEL, logLevel.toString(), TARGET, launchType.toString(),
				IOS_VERSION, iosSDK.getVersion());

		switch (launchType)
		{
			case SIMULATOR:
				configuration.getAttribute("retina_display", false); //$NON-NLS-1$

				// The device family is the sim_device attribute in lower case, so "iPad" becomes
				// "ipad", defaulting to "iphone"; the simulator version is added only when set.
				String simulatorDeviceFamily = String.valueOf(configuration.getAttribute("sim_device", //$NON-NLS-1$
						"iPhone")).toLowerCase(); //$NON-NLS-1$
				String simulatorVersion = configuration.getAttribute("simulator_version", (String) null); //$NON-NLS-1$

				CollectionsUtil.addToList(arguments, DEVICE_FAMILY, simulatorDeviceFamily);
				if (!StringUtil.isEmpty(simulatorVersion))
				{
					CollectionsUtil.addToList(arguments, SIMULATOR_VERSION, simulatorVersion);
				}
				break;

			case DEVICE:
				CollectionsUtil.addToList(arguments, DEVELOPER_NAME,
						configuration.getAttribute("certificate", StringUtil.EMPTY)); //$NON-NLS-1$

			// With no break, DIST_APPSTORE continues into DIST_ADHOC, so both get the
			// provisioning-profile UUID and, when non-empty, the keychain.
			case DIST_APPSTORE:
				CollectionsUtil.addToList(arguments, DISTRIBUTION_NAME,
						configuration.getAttribute("certificate", StringUtil.EMPTY)); //$NON-NLS-1$

			case DIST_ADHOC:
				CollectionsUtil.addToList(arguments, PP_UUID,
						configuration.getAttribute("uuid", StringUtil.EMPTY)); //$NON-NLS-1$

				String keychain = configuration.getAttribute("keychain", StringUtil.EMPTY); //$NON-NLS-1$
				if (!StringUtil.isEmpty(keychain))
				{
					CollectionsUtil.addToList(arguments, KEYCHAIN, keychain);
				}
				break;

			default:
				break;
		}

		if (debug)
		{
			String debugHostConfig = null;
			// The debug host comes from debug_config for device and ad hoc builds and from
			// simulator_debug_config, written by runIOSSimulator, for simulator builds; other
			// launch types get none.
			if (launchType == LaunchType.DEVICE || launchType == LaunchType.DIST_ADHOC)
			{
				debugHostConfig = configuration.getAttribute("debug_config", StringUtil.EMPTY); //$NON-NLS-1$
			}
			else if (launchType == LaunchType.SIMULATOR)
			{
				debugHostConfig = configuration.getAttribute("simulator_debug_config", StringUtil.EMPTY); //$NON-NLS-1$
			}

			if (!StringUtil.isEmpty(debugHostConfig))
			{
				// Only device builds also receive --deploy-type, and only when a debug host is
				// present.
				if (launchType == LaunchType.DEVICE)
				{
					CollectionsUtil.addToList(arguments, DEPLOY_TYPE, deployType.toString());
				}
				CollectionsUtil.addToList(arguments, DEBUG_HOST, debugHostConfig);
			}
		}

		// Reads the tool path again here, so a null path makes run() throw the noCLIPath error.
		Process osProcess = run(true, getCLIPath(), project.getLocation(), arguments.toArray(new String[arguments
				.size()]));

		try
		{
			// exitValue() throws IllegalThreadStateException while the process is still running,
			// so only a process that has already exited with a non-zero code is turned into an
			// error here.
			if (osProcess.exitValue() != 0)
			{
				throw new CoreException(ProcessUtil.processResult(osProcess));
			}
		}
		catch (IllegalThreadStateException e)
		{
			// process is still running
		}

		// The running process is registered with the launch under the build-and-deploy label,
		// which lets the debug framework show its output and send the terminate events the
		// simulator listeners wait for.
		return DebugPlugin.newProcess(launch, osProcess, Messages.NodeTitaniumSDKCommandsHandler_buildAndDeploy);
	}
}
