package com.solroro.titanium.acs.core;

import com.solroro.titanium.acs.core.server.LocalNodeACSServer;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Node.ACS operations. The plugin hands out one shared implementation through
 * ACSCorePlugin.getNodeACSManager, and calls logout on it when the plugin stops. When a local
 * server changes, getClients and updateServerURL run together: the service project's name is the
 * host argument, and each client gets a fresh NullProgressMonitor. getClients may throw
 * CoreException, which ends that update. getACSBinaryPath may return null, so callers need to
 * handle a missing binary before building a command. The FORCE, NO_COLOR and NO_BANNER strings are
 * flags for the acs command line. The IPath overloads of publishApp, getCName, setCName and
 * removeApp work on a folder directly, without an IProject. publishApp(IPath, ...) reports failure
 * by throwing, while the IProject form returns an IStatus.
 */
public interface INodeACSManager
{

	/**
	 * The name of the package.json bundle file
	 */
	public final static String PACKAGE_JSON = "package.json";

	/**
	 * Force the operation to succeed.
	 */
	public final static String FORCE_ARGUMENT = "--force";

	/**
	 * Do not output colored text.
	 */
	public final static String NO_COLOR_ARGUMENT = "--no-colors";

	/**
	 * Do not show the nodeACS banner.
	 */
	public final static String NO_BANNER_ARGUMENT = "--no-banner";

	/**
	 * Retrieves the path to the Node.ACS binary.
	 *
	 * @return Can return null if path is not found!
	 */
	public IPath getACSBinaryPath();

	/**
	 * Adds a module to the given project.
	 *
	 * @param project
	 *            - the project to add to
	 * @param moduleName
	 *            - name of module e.g., player or somebody/player or somebody/foo.js
	 * @return
	 */
	public IStatus addMethod(IProject project, String moduleName);

	/**
	 * Logs a user into Node.ACS.
	 *
	 * @return
	 */
	public IStatus login();

	/**
	 * Logs a user out of Node.ACS.
	 *
	 * @return
	 */
	IStatus logout();

	/**
	 * Publish the Node.ACS backend for a project.
	 *
	 * @param project
	 * @return
	 */
	IStatus publishApp(IProject project, boolean force, IProgressMonitor monitor);

	/**
	 * Publish the Node.ACS backend at the given path.
	 *
	 * @param serviceDir
	 * @return url of published URL
	 * @throws CoreException
	 */
	URL publishApp(IPath serviceDir, boolean force, IProgressMonitor monitor) throws CoreException;

	/**
	 * Returns the user logged into Node.ACS.
	 *
	 * @return
	 */
	NodeACSUser getUser();

	/**
	 * Creates a new Node.ACS backend in the given folder.
	 *
	 * @param body
	 * @param servicePath
	 * @return
	 */
	IStatus createApp(String body, IPath servicePath);

	/**
	 * Creates a new Node.ACS backend for the given project.
	 *
	 * @param project
	 * @param name
	 * @param monitor
	 * @return
	 */
	IStatus createApp(IProject project, String name, IProgressMonitor monitor);

	/**
	 * Starts the Node.ACS container on the given port.
	 *
	 * @param path
	 *            The path to execute acs from.
	 * @param port
	 *            The port to launch the Node.ACS process to.
	 * @param arguments
	 *            Arguments to pass into the process.
	 * @param monitor
	 *            Progress monitor.
	 * @return
	 * @throws IOException
	 * @throws CoreException
	 */
	Process start(IPath path, int port, String arguments, IProgressMonitor monitor) throws IOException, CoreException;

	/**
	 * Unpublishes the Node.ACS instance for the given project.
	 *
	 * @return
	 */
	IStatus unpublish(IProject project);

	/**
	 * Check whether or not the given project has an ACS cloud service discovered in it.
	 *
	 * @param project
	 * @return
	 * @throws NodeACSException
	 */
	boolean hasCloudEnabled(IProject project) throws NodeACSException;

	/**
	 * Compiles the app source for the given platform.
	 *
	 * @param appSourcePath
	 *            : path to app source path
	 * @param outputPath
	 *            : path to output files to
	 * @param platform
	 *            : target platform
	 * @param monitor
	 *            : progress monitor
	 * @return
	 */
	IStatus compile(IPath appSourcePath, IPath outputPath, String platform, IProgressMonitor monitor);

	/**
	 * Returns the list of projects that depend on this Node.ACS service project.
	 *
	 * @param serviceProject
	 * @return
	 * @throws CoreException
	 */
	List<IProject> getClients(IProject serviceProject) throws CoreException;

	/**
	 * Update the URL for the local node acs server for client code.
	 *
	 * @param host
	 * @param server
	 * @param project
	 * @param monitor
	 * @return
	 */
	IStatus updateServerURL(String host, LocalNodeACSServer server, IProject project, IProgressMonitor monitor);

	/**
	 * Return the service location.
	 *
	 * @param project
	 * @return
	 */
	IPath getServiceLocation(IProject project);

	/**
	 * Returns the URL where the Node.ACS service is published.
	 *
	 * @param project
	 * @return
	 */
	String getPublishedURL(IProject project);

	/**
	 * Gets the output of 'acs cname list'
	 *
	 * @param project
	 * @return
	 */
	String getCName(IProject project);

	/**
	 * Sets the cname for the Node.ACS backend.
	 *
	 * @param project
	 * @param cname
	 * @return
	 */
	IStatus setCName(IProject project, String cname);

	/**
	 * Remove a Node.ACS app from the given path. Note that this does NOT require a project to be accessible.
	 *
	 * @param path
	 * @param force
	 * @return
	 */
	IStatus removeApp(IPath path, boolean force);

	/**
	 * Gets the output of 'acs cname list' from the given path.
	 *
	 * @param path
	 * @return
	 */
	String getCName(IPath path);

	/**
	 * Sets the cname for the given path.
	 *
	 * @param path
	 * @param cname
	 * @return
	 */
	IStatus setCName(IPath path, String cname);

	/**
	 * Finds the main Node.js file for the service. Attempts to parse the package.json and reads "main" from it. Defaults
	 * to app.js
	 *
	 * @param project
	 * @return
	 */
	String getMainJSFile(IProject project);

	/**
	 * Finds the local Node ACS server instance for the given project.
	 *
	 * @param project
	 * @return
	 */
	LocalNodeACSServer findServer(IProject project);

	/**
	 * Returns whether a project is easily identified as a Node.ACS project.
	 *
	 * @param project
	 * @return
	 */
	boolean isACSApp(IProject project);

	/**
	 * This allows a preference to define the host URL.
	 *
	 * @param preferenceHostUrl
	 *            The preference host url.
	 */
	public void setHostUrl(String preferenceHostUrl);

	/**
	 * Register the given project as an ACS app.
	 *
	 * @param project
	 *
	 * @return The status of the operation.
	 */
	public IStatus registerApp(IProject project);
}
