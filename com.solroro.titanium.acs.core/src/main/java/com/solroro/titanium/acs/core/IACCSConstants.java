/*
 * Constants shared by Node.ACS code: the command name, default install locations on Unix and
 * Windows, the deploy provider ID, the cloud module name, the local-run launch configuration type,
 * launch attribute keys and the default local server port.
 */
package com.solroro.titanium.acs.core;

public interface IACCSConstants
{
	public static final String NETTLE_COMMAND = "acs";

	public static final String NETTLE_URL = "http://cloud-tools.example/acs/acs-dp1.tar.gz";
	public static final String NETTLE_UNIX_DEFAULT_PATH = "/usr/local/bin/acs";
	public static final String NETTLE_WIN_DEFAULT_PATH = "%APPDATA%\\npm\\acs.cmd";

	public static final String DEPLOY_PROVIDER_ID = "com.solroro.titanium.deploy.acs.provider"; //$NON-NLS-1$
	public static final String CLOUD_MODULE_NAME = "ti.cloud";

	// Run Configuration ID for running with the local Node.ACS server
	public static final String ID_ACCS_RUN_LOCAL_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.acs.run.local.server.launchConfigurationType"; //$NON-NLS-1$

	// launch config attributes
	public static final String ATTR_WORKING_DIRECTORY = "working_directory"; //$NON-NLS-1$
	/**
	 * Same key string as INodeACSConstants.ATTR_PORT, which ACSCorePlugin reads and writes as an
	 * int.
	 */
	public static final String ATTR_PORT = "local.accs.port"; //$NON-NLS-1$

	public static final int DEFAULT_LOCAL_SERVER_PORT = 8080;
}
