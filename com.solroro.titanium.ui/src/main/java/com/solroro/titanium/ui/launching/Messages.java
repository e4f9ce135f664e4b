/*
 * Holds the localized strings for the launching package. The static block calls
 * NLS.initializeMessages, which fills each public static String field from the bundle named by
 * BUNDLE_NAME by matching property keys to field names. Renaming a field therefore means renaming
 * its key in the properties file, or the field is not filled with the bundle text. The fields are
 * read directly, for example as labels and error messages in BaseTitaniumLaunchConfigurationTab.
 */
package com.solroro.titanium.ui.launching;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS
{
	/**
	 * Resolves to the messages properties file in this package, with locale-specific variants
	 * looked up by NLS.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.launching.messages"; //$NON-NLS-1$

	public static String BaseTitaniumLaunchConfigurationTab_buildGroupLabel;
	public static String BaseTitaniumLaunchConfigurationTab_LogLevel_Label;
	public static String BaseTitaniumLaunchConfigurationTab_platformGroupLabel;
	public static String BaseTitaniumLaunchConfigurationTab_Project_Label;
	public static String BaseTitaniumLaunchConfigurationTab_SelectProject_Message;
	public static String BaseTitaniumLaunchConfigurationTab_ProjectDoesNotExits;
	public static String BaseTitaniumLaunchConfigurationTab_ProjectNotAccessible;
	public static String BaseTitaniumLaunchConfigurationTab_ProjectInvalid;
	public static String BaseTitaniumLaunchConfigurationTab_rebuildOnLaunch;

	public static String TitaniumLaunchUtil_waitingForPreviousPackaging;

	public static String TitaniumMobileLaunchConfigurationContributor_LaunchConfigurationDefaults_error;
	public static String TitaniumMobileLaunchConfigurationContributor_LaunchConfigurationInitialize_error;
	public static String TitaniumMobileLaunchConfigurationContributor_LaunchConfigurationModify_error;
	public static String TitaniumMobileLaunchConfigurationContributor_Minifcation_tooltip;
	public static String TitaniumMobileLaunchConfigurationContributor_MinificationCheckbox_lbl;
	public static String TitaniumMobileLaunchConfigurationContributor_MinificationSDKReq_lbl;

	/**
	 * Runs once when the class is loaded, before any field is read.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
