/*
 * Binds each public static String field to the same-named key in the launch package's messages
 * bundle through NLS, giving the local server launch tab its labels and validation errors; values
 * are loaded once when the class is first used, and the class cannot be instantiated.
 */
package com.solroro.titanium.acs.ui.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.acs.ui.launch.messages"; //$NON-NLS-1$
	public static String ACCSLocalServerLaunchConfigurationTab_InaccessibleProject_Error;
	public static String ACCSLocalServerLaunchConfigurationTab_Invalid_Port_Number_error;
	public static String ACCSLocalServerLaunchConfigurationTab_InvalidProject_error;
	public static String ACCSLocalServerLaunchConfigurationTab_NoProject_error;
	public static String ACCSLocalServerLaunchConfigurationTab_Project_lbl;
	public static String ACCSLocalServerLaunchConfigurationTab_Server_Port_lbl;
	public static String ACCSLocalServerLaunchConfigurationTab_Server_Settings_lbl;
	public static String ACCSLocalServerLaunchConfigurationTab_TabName;
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
