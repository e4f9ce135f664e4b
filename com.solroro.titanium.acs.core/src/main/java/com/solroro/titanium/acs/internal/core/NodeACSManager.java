/*
 * Drives the Node.ACS command-line tool for Eclipse projects by running the acs binary as a child
 * process and reading its text output. Nearly every operation funnels through the runACSCommand
 * overloads, which check the signed-in Node.ACS user, find the binary, build the environment and
 * arguments, and retry once after a fresh login when the tool reports that one is needed. The user
 * field set by login gates every command that asks for a user check. Published URLs are kept in a
 * project persistent property and briefly in an in-memory map. Local servers created for new apps
 * are registered with the IDE server manager, and findServer later matches them by working
 * directory.
 */
package com.solroro.titanium.acs.internal.core;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.core.Messages;
import com.solroro.titanium.acs.core.NodeACSException;
import com.solroro.titanium.acs.core.NodeACSUser;
import com.solroro.titanium.acs.core.server.LocalNodeACSServer;
import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiModelFactory;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.acs.ACSManager;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.user.TitaniumUser;
import com.aptana.core.ShellExecutable;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.ExecutableUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.ResourceUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.js.core.JSCorePlugin;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.WebServerCorePlugin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Holds per-instance state (Node.ACS user, URL cache, host URL), so callers must reuse one
 * instance for a successful login to be seen by the commands that follow it.
 */
public class NodeACSManager implements INodeACSManager
{

	private static final String DOT_COM = ".com"; //$NON-NLS-1$
	/**
	 * Only its length is used, as an offset into the list output; no code writes it.
	 */
	private static final String PUBLISH_URL = "URL: \u001B[39m"; //$NON-NLS-1$
	/**
	 * Milliseconds for which getCachedPublishedURL answers from the map; with 5000, a value cached
	 * at time t is returned until t+5000 and null after that.
	 */
	private static final int CACHE_TIMEOUT = 5000;

	/**
	 * Status code from ProcessUtil that runACSCommand treats as the tool asking for a login, which
	 * triggers one re-login and rerun.
	 */
	private static final int NEED_TO_LOGIN_CODE = 100;

	/**
	 * Used as the service folder name inside a project, the executable name searched for, the
	 * temp-dir prefix, and the text replaced to form the debug binary name.
	 */
	private static final String ACS = "acs"; //$NON-NLS-1$
	private static final String ACS_SERVICE_BASEURL = "acs-service-baseurl-"; //$NON-NLS-1$
	/**
	 * Persistent project property holding the last known published URL; publishApp and
	 * getPublishedURL write it, and unpublish and removeApp clear it by setting it to null.
	 */
	private static final QualifiedName ACS_URL_PROPERTY = new QualifiedName("com.solroro.titanium.acs.core", "Node.ACS URL"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final String LOGIN_ARGUMENT = "login"; //$NON-NLS-1$
	private static final String ADD_ARGUMENT = "add"; //$NON-NLS-1$
	private static final String LOGOUT_ARGUMENT = "logout"; //$NON-NLS-1$
	private static final String NEW_ARGUMENT = "new"; //$NON-NLS-1$
	private static final String PUBLISH_ARGUMENT = "publish"; //$NON-NLS-1$
	private static final String RUN_ARGUMENT = "run"; //$NON-NLS-1$
	private static final String LIST_ARGUMENT = "list"; //$NON-NLS-1$
	private static final String UNPUBLISH_ARGUMENT = "unpublish"; //$NON-NLS-1$
	private static final String COMPILE = "compile"; //$NON-NLS-1$
	private static final String REMOVE_COMMAND = "remove"; //$NON-NLS-1$
	private static final String CNAME_COMMAND = "cname"; //$NON-NLS-1$

	private static final String FORCE_FLAG = "--force"; //$NON-NLS-1$
	private static final String DIRECTORY_SWITCH = "-d"; //$NON-NLS-1$
	private static final String PORT_SWITCH = "-p"; //$NON-NLS-1$
	private static final String SET_FLAG = "--set"; //$NON-NLS-1$
	private static final String HOST_FLAG = "--host";
	private static final String VERSION_FLAG = "-v";

	private static final String MAIN = "main"; //$NON-NLS-1$

	/**
	 * Non-null only after a successful login and reset by logout; checkUser looks at nothing else,
	 * so every command run with a user check depends on it.
	 */
	private NodeACSUser user;
	/**
	 * Maps a service location to its parsed URL, with an empty string meaning the list output
	 * could not be parsed; all entries share the single timestamp in cacheSetTime.
	 */
	private Map<IPath, String> publishedURLs = new HashMap<IPath, String>();
	/**
	 * Starts at 0, so the first lookup always finds the cache expired.
	 */
	private long cacheSetTime;
	/**
	 * Fallback host passed to login via getHostUrl; a non-empty titanium.nodeACSHostUrl system
	 * property takes precedence over it.
	 */
	private String hostUrl;
	/**
	 * Smallest tool version, as printed by "acs -v", that login trusts to take the host flag.
	 */
	private static final String MINIMUM_HOST_VERSION = "0.9.35"; //$NON-NLS-1$

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getUser()
	 */
	public NodeACSUser getUser()
	{
		return user;
	}

	public void setHostUrl(String url)
	{
		this.hostUrl = url;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#login()
	 */
	public IStatus login()
	{
		// Credentials come from the Titanium user manager, not from this instance, so a Node.ACS
		// login can only follow a Titanium sign-in.
		TitaniumUser user = getSignedInUser();
		if (user == null)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.acs.core", MessageFormat.format( //$NON-NLS-1$
					Messages.NodeACSManager_No_Titanium_User_Error, EclipseUtil.getStudioPrefix()));
		}
		String username = user.getUsername();
		String password = user.getPassword();

		if (StringUtil.isEmpty(username))
		{
			return new Status(IStatus.ERROR,
					"com.solroro.titanium.acs.core", //$NON-NLS-1$
					Messages.NodeACSManager_ERR_EmptyUsername);
		}
		if (StringUtil.isEmpty(password))
		{
			return new Status(IStatus.ERROR,
					"com.solroro.titanium.acs.core", //$NON-NLS-1$
					Messages.NodeACSManager_ERR_EmptyPassword);
		}

		// Prepare login arguments to send to node acs
		List<String> arguments = CollectionsUtil.newList(LOGIN_ARGUMENT);
		String acsHost = getHostUrl();
		// The host flag is added only when a host is configured and the installed tool is recent
		// enough; checkVersion spawns its own "acs -v" process for this. The flag goes before the
		// credentials, so the command reads "login --host <host> <user> <password>".
		if (!StringUtil.isEmpty(acsHost) && checkVersion(MINIMUM_HOST_VERSION))
		{
			CollectionsUtil.addToList(arguments, HOST_FLAG, acsHost);
		}
		CollectionsUtil.addToList(arguments, username, password);

		// Runs with no user check because runACSCommand calls login itself when a command needs a
		// login; a check here would fail before any user exists. Legacy output redirection is
		// passed as false even on Windows.
		IStatus status = runACSCommand(false,
				password,
				null,
				true,
				false,
				arguments.toArray(new String[arguments.size()]));
		if (status != null && status.isOK())
		{
			// The user is cached only on success, so a failed login leaves any earlier user in
			// place.
			this.user = new NodeACSUser(username, password);
		}
		return status;
	}

	protected TitaniumUser getSignedInUser()
	{
		return TitaniumCorePlugin.getDefault().getUserManager().getSignedInUser();
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#logout()
	 */
	public IStatus logout()
	{
		// When the binary cannot be found, the method returns OK before the user field is reset,
		// so the cached user survives.
		IPath binPath = getACSBinaryPath();
		if (binPath == null)
		{
			// TODO Log warning that we failed to locate node.acs!
			return Status.OK_STATUS;
		}
		IStatus status = runACSCommand(true, null, LOGOUT_ARGUMENT);
		if (status == null || !status.isOK())
		{
			IdeLog.logWarning(ACSCorePlugin.getDefault(), "Failed to log out the current Node.ACS user"); //$NON-NLS-1$
		}
		// The cached user is dropped even when the logout command failed, so later checked
		// commands report not-logged-in until login runs again.
		this.user = null;
		return status;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#createApp(org.eclipse.core.resources.IProject,
	 * java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus createApp(IProject project, String serviceName, IProgressMonitor monitor)
	{
		// Ten units are allotted; the steps below report 1, 6, 1 and 1 of them.
		SubMonitor sub = SubMonitor.convert(monitor, 10);

		IPath projectLoc = project.getLocation();
		if (projectLoc == null)
		{
			// A project without a location falls back to workspace root plus project name, only
			// for the package.json check below.
			projectLoc = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(project.getName());
		}
		IPath packageJsonPath = projectLoc.append(ACS).append(serviceName);
		sub.worked(1);

		packageJsonPath = packageJsonPath.append("package.json"); //$NON-NLS-1$
		// An existing acs/<serviceName>/package.json makes the call a no-op, so repeating it
		// neither regenerates the app nor adds another server entry.
		if (packageJsonPath.toFile().exists())
		{
			// does the package.json exists, if so, then we've already generated it
			return Status.OK_STATUS;
		}
		IFolder serviceFolder = project.getFolder(ACS);
		// The app is generated under the project's "acs" folder, so its files land in
		// acs/<serviceName>, the layout getServiceLocation searches for.
		IStatus status = createApp(serviceName, serviceFolder.getLocation());
		sub.worked(6);
		if (status != null && status.isOK())
		{
			// Add the Node.ACS Nature
			try
			{
				ResourceUtil.addNature(project, "com.solroro.titanium.acs.core.nodejsnature"); //$NON-NLS-1$
				sub.worked(1);

				// Refresh the "acs" folder
				serviceFolder.refreshLocal(IResource.DEPTH_ONE, sub.newChild(1));
			}
			catch (CoreException e)
			{
				return e.getStatus();
			}
		}
		return status;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#registerApp(org.eclipse.core.resources.IProject)
	 */
	public IStatus registerApp(IProject project)
	{
		// The command runs in the project's parent directory and names the project, so the tool
		// works on the project directory itself; --force is always passed.
		IPath absoluteAcsParentPath = project.getLocation().removeLastSegments(1);
		return runACSCommand(true, absoluteAcsParentPath, NEW_ARGUMENT, project.getName(), FORCE_FLAG);
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#createApp(java.lang.String, org.eclipse.core.runtime.IPath)
	 */
	public IStatus createApp(String serviceName, IPath absoluteAcsParentPath)
	{
		// Runs "new <serviceName>" in the parent path, so the tool creates <parent>/<serviceName>.
		IStatus status = runACSCommand(true, absoluteAcsParentPath, NEW_ARGUMENT, serviceName);
		if (status != null && !status.isOK())
		{
			// The new app attempt failed, so create it in a temp folder, then
			// copy it to the destination.
			try
			{
				// Create the temp dir
				File parentDir = File.createTempFile(ACS, null);
				// createTempFile reserves a unique name; deleting the file and making a directory
				// at that path gives a fresh empty folder. deleteOnExit removes it at JVM exit
				// only if it is empty by then.
				parentDir.delete();
				parentDir.mkdir();
				parentDir.deleteOnExit();

				// make the app in the temp folder
				status = runACSCommand(true, Path.fromOSString(parentDir.getAbsolutePath()), NEW_ARGUMENT, serviceName);
				if (status != null && status.isOK())
				{
					// Now that it worked, copy it to the destination
					IOUtil.copyDirectory(parentDir, absoluteAcsParentPath.toFile());
				}
			}
			catch (IOException e)
			{
				IdeLog.logError(ACSCorePlugin.getDefault(), e);
				return new Status(IStatus.ERROR,
						"com.solroro.titanium.acs.core", //$NON-NLS-1$
						MessageFormat.format("Failed to create app ''{0}'' in the temp directory.", serviceName));
			}
		}
		// Entered after a direct success or a successful temp-folder copy; a null status skips
		// this block and is returned unchanged.
		if (status != null && status.isOK())
		{
			// Add the local server to the local server registry of the IDE.
			try
			{
				// Define a new local server for the app
				IServerManager sm = getServerManager();
				LocalNodeACSServer server = (LocalNodeACSServer) sm.createServer(LocalNodeACSServer.TYPE_ID);
				server.setName(serviceName);
				// The working directory is <parent>/<serviceName>, which is the value findServer
				// later compares with getServiceLocation to find this server.
				server.setWorkingDirectory(absoluteAcsParentPath.append(serviceName));
				sm.add(server);
			}
			catch (CoreException e)
			{
				return e.getStatus();
			}
		}
		return status;
	}

	protected IServerManager getServerManager()
	{
		return WebServerCorePlugin.getDefault().getServerManager();
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#publishApp(org.eclipse.core.resources.IProject,
	 * boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus publishApp(IProject project, boolean force, IProgressMonitor monitor)
	{
		IPath acsPath = getServiceLocation(project);
		try
		{
			// The URL is stored on the project so that getPublishedURL can answer from the
			// property without running the tool.
			URL url = publishApp(acsPath, force, monitor);
			project.setPersistentProperty(ACS_URL_PROPERTY, url.toString());
			return new Status(IStatus.OK, "com.solroro.titanium.acs.core", url.toString()); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#publishApp(org.eclipse.core.runtime.IPath,
	 * boolean, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public URL publishApp(IPath path, boolean force, IProgressMonitor monitor) throws CoreException
	{
		boolean legacy = false;
		if (PlatformUtil.isWindows())
		{
			// On windows, redirect the output of the acs process
			legacy = true;
		}
		// With force false an empty string is passed as the last argument. The service path serves
		// as both working directory and the -d value.
		IStatus status = runACSCommand(true, null, path, true, legacy, PUBLISH_ARGUMENT, DIRECTORY_SWITCH, path
				.toOSString(), (force) ? FORCE_FLAG : ""); //$NON-NLS-1$
		if (status != null && status.isOK())
		{
			String lookfor = "App will be available at "; //$NON-NLS-1$
			String message = status.getMessage();
			// Everything after the marker up to the end of the output is taken as the URL. The
			// marker is 25 characters long, so if it starts at index 40 the URL begins at index
			// 65.
			int i = message.indexOf(lookfor);
			String url = ""; //$NON-NLS-1$
			if (i > -1)
			{
				url = message.substring(i + lookfor.length());
			}
			if (StringUtil.isEmpty(url))
			{
				throw new CoreException(new Status(IStatus.ERROR,
						"com.solroro.titanium.acs.core", //$NON-NLS-1$
						0, Messages.NodeACSManager_Unable_Parse_Publish_Url, null));
			}

			try
			{
				return new URL(url);
			}
			catch (MalformedURLException e)
			{
				// Unparseable text after the marker surfaces as a CoreException wrapping the
				// MalformedURLException message.
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.acs.core", 0, e.getMessage(), e)); //$NON-NLS-1$
			}
		}
		else
		{
			// A failed publish rethrows the tool's own status, including a not-logged-in or
			// binary-not-installed error from runACSCommand.
			throw new CoreException(status);
		}
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getPublishedURL(org.eclipse.core.resources.IProject)
	 */
	public String getPublishedURL(IProject project)
	{
		if (project == null)
		{
			return null;
		}
		try
		{
			// Lookup order is persistent property, then the timed cache, then a "list" run; only
			// the last spawns a process.
			String property = project.getPersistentProperty(ACS_URL_PROPERTY);
			if (!StringUtil.isEmpty(property))
			{
				return property;
			}
		}
		catch (CoreException e)
		{
			// ignore
		}

		IPath serviceLoc = getServiceLocation(project);
		String url = getCachedPublishedURL(serviceLoc);
		// An empty string cached after a failed parse is not null, so for the next five seconds
		// the method returns it instead of rerunning "list".
		if (url == null && serviceLoc != null)
		{
			boolean legacy = false;
			if (PlatformUtil.isWindows())
			{
				// On windows, redirect the output of the acs process
				legacy = true;
			}

			// The result is cached for a short time
			IStatus status = runACSCommand(true,
					null,
					serviceLoc,
					true,
					legacy,
					LIST_ARGUMENT,
					getServiceName(serviceLoc));
			if (status.isOK())
			{
				String message = status.getMessage();
				int start = message.indexOf("URL:"); //$NON-NLS-1$
				if (start == -1) // unable to parse!
				{
					// Caching an empty string marks the failure so calls within the timeout skip
					// the tool.
					cachePublishedURL(serviceLoc, ""); //$NON-NLS-1$
					return null;
				}

				// The URL starts PUBLISH_URL.length() characters after "URL:", so this parse
				// assumes that exact prefix, escape character included, sits before the URL. It
				// ends just after the first ".com" that follows, or at the end of the line when
				// there is none.
				int end = message.indexOf(DOT_COM, start + PUBLISH_URL.length());
				// This sum is only kept when ".com" was found; on -1 the value is replaced below.
				int urlEnd = end + DOT_COM.length();
				if (end == -1)
				{
					urlEnd = message.indexOf('\n', start + PUBLISH_URL.length());
					if (urlEnd == -1)
					{
						urlEnd = message.length();
					}
				}
				url = message.substring(start + PUBLISH_URL.length(), urlEnd).trim();
				// The parsed URL goes both to the short-lived cache and to the project property,
				// so later calls stop at the property check.
				cachePublishedURL(serviceLoc, url);

				try
				{
					project.setPersistentProperty(ACS_URL_PROPERTY, url);
				}
				catch (CoreException e)
				{
					// ignore
				}
			}

		}
		return url;
	}

	private void cachePublishedURL(IPath serviceLoc, String url)
	{
		// Any write restarts the timeout for every entry in the map, not only the one written.
		publishedURLs .put(serviceLoc, url);
		cacheSetTime = System.currentTimeMillis();
	}

	private String getCachedPublishedURL(IPath serviceLoc)
	{
		// With cacheSetTime still 0 this test is always true, so nothing is served before the
		// first write.
		if ((System.currentTimeMillis() - cacheSetTime) > CACHE_TIMEOUT)
		{
			return null;
		}
		return publishedURLs.get(serviceLoc);
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#start(org.eclipse.core.runtime.IPath, int, String,
	 * IProgressMonitor)
	 */
	public Process start(IPath accsServiceLocation, int port, String mode, IProgressMonitor monitor) throws IOException,
			CoreException
	{
		// Runs "run -d <location> -p <port>" in the service folder with no user check; mode
		// "debug" switches to the acs-debug binary.
		return runLocalServer(mode, false, accsServiceLocation, RUN_ARGUMENT, DIRECTORY_SWITCH, accsServiceLocation
				.toOSString(), PORT_SWITCH, String.valueOf(port));
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getACSBinaryPath()
	 */
	public IPath getACSBinaryPath()
	{
		// The candidate directories are passed to ExecutableUtil.find; a null result means the
		// tool is absent, which every caller checks.
		List<IPath> paths;
		if (PlatformUtil.isWindows())
		{
			// On Windows, we'll explicitly hard code the directory to look in
			paths = CollectionsUtil.newList(Path.fromOSString(PlatformUtil
					.expandEnvironmentStrings("%APPDATA%\\npm\\acs.cmd"))); //$NON-NLS-1$
		}
		else
		{
			paths = CollectionsUtil.newList(Path.fromOSString("/usr/local/bin/")); //$NON-NLS-1$
		}
		try
		{
			// The npm global binaries directory is added when known; a failure to get it is logged
			// and the fixed candidate is still searched.
			IPath path = JSCorePlugin.getDefault().getNodePackageManager().getBinariesPath();
			if (path != null)
			{
				paths.add(path);
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(ACSCorePlugin.getDefault(), e);
		}
		return ExecutableUtil.find(ACS, true, paths);
	}

	/**
	 * The overloads chain down to the six-argument form: this one passes no password, the next
	 * adds the no-banner arguments, and the next sets legacy output redirection on Windows only.
	 */
	private IStatus runACSCommand(boolean checkUser, IPath workingDir, String... args)
	{
		return runACSCommand(checkUser, null, workingDir, args);
	}

	private IStatus runACSCommand(boolean checkUser, String password, IPath workingDir, String... args)
	{
		return runACSCommand(checkUser, password, workingDir, true, args);
	}

	private IStatus runACSCommand(boolean checkUser,
			String password,
			IPath workingDir,
			boolean appendNoBanner,
			String... args)
	{

		boolean legacy = false;
		if (PlatformUtil.isWindows())
		{
			// On windows, redirect the output of the acs process
			legacy = true;
		}

		return runACSCommand(checkUser, password, workingDir, appendNoBanner, legacy, args);
	}

	private IStatus runACSCommand(boolean checkUser,
			String password,
			IPath workingDir,
			boolean appendNoBanner,
			boolean legacy,
			String... args)
	{
		// checkUser only tests the cached user field, so commands fail fast with a not-logged-in
		// status before a process is started.
		if (checkUser)
		{
			IStatus status = checkUser();
			if (status == null || !status.isOK())
			{
				return status;
			}
		}
		IPath acsPath = getACSBinaryPath();
		if (acsPath == null)
		{
			return new Status(IStatus.ERROR,
					"com.solroro.titanium.acs.core", //$NON-NLS-1$
					4,
					Messages.NodeACSManager_Binary_Not_Installed,
					null);
		}

		Map<String, String> env = ShellExecutable.getEnvironment(workingDir);
		// The shell environment is copied into a new map so the password entry below is added to
		// the copy only; a null environment yields an empty map.
		Map<String, String> obfuscationEnv = env == null ? new HashMap<String, String>()
				: new HashMap<String, String>(env);

		if (!StringUtil.isEmpty(password))
		{
			// Only login passes a password, so only the login process gets this extra environment
			// entry, and only when the password is non-empty.
			obfuscationEnv.put("textToObfuscate", password); //$NON-NLS-1$
		}
		if(appendNoBanner) {
		    args = addNodeACSArguments(args);
		}

		IStatus status = ProcessUtil.runInBackground(acsPath.toOSString(),
				workingDir,
				null,
				obfuscationEnv,
				legacy,
				args);

		// Only code 100 triggers a retry, and only for checked commands; unchecked calls such as
		// login and compile return that status as is, which also keeps login from recursing.
		if (!status.isOK() && status.getCode() == NEED_TO_LOGIN_CODE)
		{
			if (checkUser)
			{
				IStatus loginResults = login();
				if (!loginResults.isOK())
				{
					// When re-login fails, the caller gets the original command's status rather
					// than the login error.
					return status;
				}
				// The rerun uses a shorter ProcessUtil overload without the legacy flag; the args
				// may already hold the banner flags, which the set in addNodeACSArguments keeps
				// from being doubled.
				status = ProcessUtil.runInBackground(acsPath.toOSString(),
						workingDir,
						obfuscationEnv,
						addNodeACSArguments(args));
			}
		}
		return status;
	}

	private String[] addNodeACSArguments(String... args)
	{
		// A LinkedHashSet keeps first-occurrence order and drops repeated values, so the two flags
		// are added once even when the args already contain them.
		LinkedHashSet<String> commandLineArgs = new LinkedHashSet<String>(CollectionsUtil.newList(args));
		commandLineArgs.add("--no-banner"); //$NON-NLS-1$
		commandLineArgs.add("--no-colors"); //$NON-NLS-1$
		args = commandLineArgs.toArray(new String[commandLineArgs.size()]);
		return args;
	}

	/**
	 * Unlike runACSCommand, it returns the started Process without waiting for it, and reports a
	 * failed user check or a missing binary as null instead of a status.
	 */
	private Process runLocalServer(String mode, boolean checkUser, IPath workingDir, String... args) throws IOException,
			CoreException
	{

		if (checkUser)
		{
			IStatus status = checkUser();
			if (status == null || !status.isOK())
			{
				return null;
			}
		}

		IPath acsPath = getACSBinaryPath();
		if (acsPath == null)
		{
			return null;
		}

		if ("debug".equals(mode)) //$NON-NLS-1$
		{
			// get the acs-debug binary since we're launching in debug mode
			String acsFileName = acsPath.lastSegment();
			// Only the first "acs" in the file name is replaced, so "acs" becomes "acs-debug" and
			// "acs.cmd" becomes "acs-debug.cmd" in the same directory.
			acsFileName = acsFileName.replaceFirst(ACS, "acs-debug"); //$NON-NLS-1$
			acsPath = acsPath.removeLastSegments(1);
			acsPath = acsPath.append(acsFileName);
			if (!acsPath.toFile().exists())
			{
				throw new CoreException(new Status(IStatus.ERROR,
						"com.solroro.titanium.acs.core", //$NON-NLS-1$
						com.solroro.titanium.acs.core.Messages.NodeACSManager_acsDebugNotFoundError));
			}
		}

		// The environment here is the plain shell environment, with no password entry.
		return ProcessUtil.run(acsPath.toOSString(),
				workingDir,
				ShellExecutable.getEnvironment(workingDir),
				addNodeACSArguments(args));
	}

	private IStatus checkUser()
	{
		if (getUser() == null)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.acs.core", Messages.NodeACSManager_ERR_NotLoggedIn); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#addMethod(org.eclipse.core.resources.IProject,
	 * java.lang.String)
	 */
	public IStatus addMethod(IProject project, String name)
	{
		IPath acsPath = getServiceLocation(project);
		// Runs "add <name>" inside the service folder with a user check.
		return runACSCommand(true, acsPath, ADD_ARGUMENT, name);
	}

	private String getServiceName(IPath acsServiceLocation)
	{
		// Gives the last path segment, for example "svc" for a location ending in acs/svc, or an
		// empty string for null.
		return acsServiceLocation == null ? "" : acsServiceLocation.lastSegment(); //$NON-NLS-1$
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#unpublish(org.eclipse.core.resources.IProject)
	 */
	public IStatus unpublish(IProject project)
	{
		IPath acsPath = getServiceLocation(project);
		// Runs "unpublish <serviceName>"; on success the stored URL is removed and failures to
		// clear it are ignored.
		IStatus status = runACSCommand(true, acsPath, UNPUBLISH_ARGUMENT, getServiceName(acsPath));
		if (status != null && status.isOK())
		{
			try
			{
				project.setPersistentProperty(ACS_URL_PROPERTY, null);
			}
			catch (CoreException e)
			{
			}
		}
		return status;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#hasCloudEnabled(org.eclipse.core.resources.IProject)
	 */
	public boolean hasCloudEnabled(IProject project) throws NodeACSException
	{
		try
		{
			ITiAppModel model = TiModelFactory.createTiAppModel(project.getLocation().append("tiapp.xml")); //$NON-NLS-1$
			// The development key is tried first and the production key only when none is found;
			// either one counts as cloud-enabled.
			ACSManager.ACSAppKey acsKey = TiAppModelUtil.getACSAppKey(model,
					ACSManager.ACSAppKeyType.DEVELOPMENT_KEY_TYPE);
			if (acsKey == null)
			{
				acsKey = TiAppModelUtil.getACSAppKey(model, ACSManager.ACSAppKeyType.PRODUCTION_KEY_TYPE);
			}
			if (acsKey != null)
			{
				return true;
			}
			return false;
		}
		catch (FileNotFoundException e)
		{
			throw new NodeACSException("Unable to access tiapp.xml file", e); //$NON-NLS-1$
		}
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#compile(org.eclipse.core.runtime.IPath,
	 * org.eclipse.core.runtime.IPath, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus compile(IPath projectLocation,
			IPath accsOutputDir,
			String appKey,
			IProgressMonitor monitor)
	{
		// Runs without a user check, as "compile <outputDir> <appKey>" in the project location.
		return runACSCommand(false, projectLocation, COMPILE, accsOutputDir.toOSString(), appKey);
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getClients(org.eclipse.core.resources.IProject)
	 */
	public List<IProject> getClients(IProject server) throws CoreException
	{
		// The list holds the server first, when it has the Titanium mobile nature, then every
		// project that references it; capacity is sized for that one extra entry.
		IProject[] projects = server.getReferencingProjects();
		List<IProject> list = new ArrayList<IProject>(ArrayUtil.length(projects) + 1);
		if (server.hasNature("com.solroro.titanium.mobile.nature")) //$NON-NLS-1$
		{
			// the server project is itself a Titanium mobile client
			list.add(server);
		}
		list.addAll(Arrays.asList(projects));
		return list;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#updateServerURL(String,
	 * com.solroro.titanium.acs.core.server.LocalNodeACSServer, org.eclipse.core.resources.IProject,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus updateServerURL(String accsServicePath,
			LocalNodeACSServer server,
			IProject client,
			IProgressMonitor monitor)
	{
		if (server == null)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.acs.core", "Null server"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try
		{
			IPath location = client.getLocation();
			if (location == null)
			{
				return Status.OK_STATUS;
			}

			// The model is read from the file system path, but the new XML is written through the
			// workspace IFile so Eclipse sees the change.
			File tiappXml = location.append("tiapp.xml").toFile(); //$NON-NLS-1$
			ITiAppModel model = TiModelFactory.createTiAppModel(tiappXml);
			// The key is the prefix plus the service path, so a path of "svc" gives the property
			// "acs-service-baseurl-svc", set to the local server's base URL.
			boolean set = model.setProperty(ACS_SERVICE_BASEURL + accsServicePath, server.getBaseURL().toString());
			if (set)
			{
				IFile tiappXmlFile = client.getFile("tiapp.xml"); //$NON-NLS-1$
				String newXML = model.toXML();
				// A null XML result writes nothing, yet the method still ends with OK.
				if (newXML != null)
				{
					tiappXmlFile.setContents(new ByteArrayInputStream(newXML.getBytes("UTF-8")), //$NON-NLS-1$
							IResource.NONE,
							null);
					tiappXmlFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				}
			}
			else
			{
				return new Status(IStatus.ERROR, "com.solroro.titanium.acs.core", //$NON-NLS-1$
						"Failed to set property pointing at Node.ACS local server."); //$NON-NLS-1$
			}
		}
		catch (IOException e)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.acs.core", e.getMessage(), e); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getServiceLocation(org.eclipse.core.resources.IProject)
	 */
	public IPath getServiceLocation(IProject project)
	{
		// Look for an "acs" folder
		IFolder acsFolder = project.getFolder(ACS);
		if (acsFolder.exists())
		{
			// Now let's see if it contains a valid sub-folder with package.json in it
			IPath acsFolderPath = acsFolder.getLocation();
			File subFolders = acsFolderPath.toFile();
			// Only directories are returned, and the first one containing package.json wins;
			// File.listFiles gives no guaranteed order, so with several services the pick is not
			// fixed.
			FileFilter filter = new FileFilter()
			{

				public boolean accept(File pathname)
				{
					return pathname.isDirectory();
				}
			};
			File[] files = subFolders.listFiles(filter);
			if (!ArrayUtil.isEmpty(files))
			{
				for (File subDir : files)
				{
					// See if we have a package.json in this folder
					IPath folder = acsFolderPath.append(subDir.getName());
					IPath packgeJson = folder.append("package.json"); //$NON-NLS-1$
					if (packgeJson.toFile().exists())
					{
						// found it!
						return folder;
					}
				}
			}
		}
		// With no matching folder the project root itself is treated as the service location, so
		// getServiceName then yields the project folder name.
		return project.getLocation();
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getCName(org.eclipse.core.resources.IProject)
	 */
	public String getCName(IProject project)
	{
		return getCName(getServiceLocation(project));
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#setCName(org.eclipse.core.resources.IProject,
	 * java.lang.String)
	 */
	public IStatus setCName(IProject project, String newCName)
	{
		return setCName(getServiceLocation(project), newCName);
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#removeApp(org.eclipse.core.runtime.IPath, boolean)
	 */
	public IStatus removeApp(IPath path, boolean force)
	{
		IStatus result;
		String name = getServiceName(path);
		if(force) {
		    // Runs "remove <name>", with --force appended only when asked.
		    result = runACSCommand(true, path, REMOVE_COMMAND, name, FORCE_FLAG);
		} else { 
		    result = runACSCommand(true, path, REMOVE_COMMAND, name);
		}
		if (result != null && result.isOK())
		{
			// The URL property is cleared only when the path maps to a workspace container;
			// failures to clear it are ignored.
			IContainer res = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(path);
			if (res != null)
			{
				try
				{
					IProject project = res.getProject();
					project.setPersistentProperty(ACS_URL_PROPERTY, null);
				}
				catch (CoreException e)
				{
				}
			}
		}
		return result;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getCName(org.eclipse.core.runtime.IPath)
	 */
	public String getCName(IPath path)
	{
		// Runs "list <serviceName>" and takes the value after "CNAME:"; null means the command
		// failed or the label was missing.
		IStatus status = runACSCommand(true, path, LIST_ARGUMENT, getServiceName(path));
		if (status.isOK())
		{
			String message = status.getMessage();
			int start = message.indexOf("CNAME:"); //$NON-NLS-1$
			if (start == -1) // unable to parse!
			{
				return null;
			}
			// The name is read from just after "CNAME: " (one space assumed) up to the next
			// newline or the end of the output, then trimmed.
			int end = message.indexOf('\n', start + "CNAME: ".length()); //$NON-NLS-1$
			if (end == -1)
			{
				end = message.length();
			}
			// The offset assumes one space after the colon; with the label at index 10, reading
			// starts at index 17, up to the next newline.
			String cname = message.substring(start + "CNAME: ".length(), end).trim(); //$NON-NLS-1$
			return cname;
		}
		return null;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#setCName(org.eclipse.core.runtime.IPath,
	 * java.lang.String)
	 */
	public IStatus setCName(IPath path, String newCName)
	{
		// Runs "cname --set <name>" in the service folder with a user check.
		return runACSCommand(true, path, CNAME_COMMAND, SET_FLAG, newCName);
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#findServer(org.eclipse.core.resources.IProject)
	 */
	public LocalNodeACSServer findServer(IProject project)
	{
		IPath service_location = getServiceLocation(project);
		IServerManager serverManager = getServerManager();
		List<IServer> servers = serverManager.getServers();
		for (IServer server : servers)
		{
			if (server instanceof LocalNodeACSServer)
			{
				LocalNodeACSServer accsServer = (LocalNodeACSServer) server;
				// Matching is exact path equality with the working directory createApp set, and
				// the first matching server is returned.
				if (service_location.equals(accsServer.getWorkingDir()))
				{
					return accsServer;
				}
			}
		}
		return null;
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#getMainJSFile(org.eclipse.core.resources.IProject)
	 */
	public String getMainJSFile(IProject project)
	{
		try
		{
			IPath acsPath = getServiceLocation(project);
			IPath acsPropertiesPath = acsPath.append("package.json"); //$NON-NLS-1$

			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(acsPropertiesPath);

			// Refresh the file before reading it
			file.refreshLocal(IResource.DEPTH_ZERO, null);

			String jsonData = IOUtil.read(file.getContents(), file.getCharset());
			Map<?, ?> jsonResult = (Map<?, ?>) JSON.parse(jsonData);
			// Gives the "main" entry of package.json; a missing key yields null.
			return (String) jsonResult.get(MAIN);
		}
		catch (CoreException e)
		{
			IdeLog.logError(ACSCorePlugin.getDefault(), e);
			return null;
		}
	}

	/**
	 * @see com.solroro.titanium.acs.core.INodeACSManager#isACSApp(org.eclipse.core.resources.IProject)
	 */
	public boolean isACSApp(IProject project)
	{
		IPath location = getServiceLocation(project);
		IStatus status = runACSCommand(true, location, LIST_ARGUMENT, getServiceName(location));
		if (status.isOK())
		{
			String message = status.getMessage();
			// Any successful list output containing "App name:" counts as an ACS app; failed runs,
			// including not logged in, give false.
			int start = message.indexOf("App name:"); //$NON-NLS-1$
			if (start != -1) // found the name
			{
				return true;
			}
		}
		return false;
	}

	private boolean checkVersion(String neededVersion)
	{
		// Runs "acs -v" without a user check or banner flags, so the whole output is treated as
		// the version string.
		IStatus status = runACSCommand(false, null, null, false, VERSION_FLAG);
		boolean bool = false;
		try
		{
			// Any exception from the comparison is logged and leaves the result false. For
			// example, an output of "0.9.40" against "0.9.35" compares at or above zero and gives
			// true; "0.9.30" gives false.
			bool = VersionUtil.compareVersions(status.getMessage(), neededVersion) >= 0;
		}
		catch (Exception e)
		{
			IdeLog.logError(ACSCorePlugin.getDefault(), e);
		}
		return bool;
	}

    String getHostUrl()
    {
        try
        {
            // The field is passed as the fallback to the system property lookup; a non-empty
            // result wins, otherwise, or when the lookup throws, the field itself is returned.
            String hostUrl = EclipseUtil.getSystemProperty("titanium.nodeACSHostUrl", this.hostUrl); //$NON-NLS-1$
            if (!StringUtil.isEmpty(hostUrl))
            {
                return hostUrl;
            }
        }
        catch (Exception e)
        {
            IdeLog.logError(ACSCorePlugin.getDefault(), e);
        }
        return this.hostUrl;
    }

}
