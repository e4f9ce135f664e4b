package com.solroro.titanium.acs.core;

/**
 * Constants for the acs command line and for the local run/debug launch configs that ACSCorePlugin
 * updates.
 */
public interface INodeACSConstants
{
	// Node.ACS command names
	public static final String NODE_ACS_COMMAND = "acs";
	public static final String NODE_ACS_DEBUG_COMMAND = "acs-debug";

	/**
	 * This path names a directory, while the Windows default names the acs.cmd file itself.
	 */
	public static final String ACS_BINARY_UNIX_DEFAULT_PATH = "/usr/local/bin/"; //$NON-NLS-1$
	public static final String ACS_BINARY_WIN_DEFAULT_PATH = "%APPDATA%\\npm\\acs.cmd"; //$NON-NLS-1$

	public static final String DEPLOY_PROVIDER_ID = "com.solroro.titanium.deploy.acs.provider"; //$NON-NLS-1$
	public static final String CLOUD_MODULE_NAME = "ti.cloud";

	// Run/Debug Configuration ID's for running or debugging with the local Node.ACS server
	public static final String ID_ACCS_RUN_LOCAL_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.acs.run.local.server.launchConfigurationType"; //$NON-NLS-1$
	/**
	 * The debug type is updated together with the run type whenever a local server's port changes.
	 */
	public static final String ID_ACCS_DEBUG_LOCAL_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.acs.debug.local.server.launchConfigurationType"; //$NON-NLS-1$

	// launch config attributes
	public static final String ATTR_WORKING_DIRECTORY = "working_directory"; //$NON-NLS-1$
	/**
	 * ACSCorePlugin reads this with a default of -1 and rewrites it to the server's port.
	 */
	public static final String ATTR_PORT = "local.accs.port"; //$NON-NLS-1$

	public static final int DEFAULT_LOCAL_SERVER_PORT = 8080;

	public static final String NODE_ACS_HOST_URL_PROPERTY = "titanium.nodeACSHostUrl"; //$NON-NLS-1$
}
