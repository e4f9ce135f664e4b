/*
 * Holds localized strings. The static initializer has NLS fill each public static String field
 * from the messages bundle by matching the field name to a property key. Renaming a field
 * therefore also means renaming its key in the bundle.
 */
package com.solroro.titanium.acs.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.acs.core.messages"; //$NON-NLS-1$

	public static String NodeACSManager_acsDebugNotFoundError;

	public static String NodeACSManager_ERR_EmptyPassword;
	public static String NodeACSManager_ERR_EmptyUsername;
	public static String NodeACSManager_ERR_InvalidCredentials;
	public static String NodeACSManager_ERR_NotLoggedIn;

	public static String NodeACSManager_Binary_Not_Installed;
	public static String NodeACSManager_No_Titanium_User_Error;
	public static String NodeACSManager_Unable_Parse_Appid;
	public static String NodeACSManager_Unable_Parse_Publish_Url;
	public static String NodeACSManager_UpdatingVersion;

	public static String ACSCorePlugin_InitializingNodeACSJobName;
	public static String ACSCorePlugin_Local_Custom_Cloud_Servers_JobName;
	public static String ACSCorePlugin_UpdateClientURLsJobName;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
