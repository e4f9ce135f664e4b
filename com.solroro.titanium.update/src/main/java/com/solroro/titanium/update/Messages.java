/*
 * Localised strings for Titanium release listing and SDK updating. When the class loads, NLS
 * copies each entry of the update messages properties file into the public static field whose name
 * equals its key.
 */
package com.solroro.titanium.update;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.update.messages"; //$NON-NLS-1$

	/**
	 * A field without a matching key holds NLS's missing-message text, not null.
	 */
	public static String TitaniumRelease_No_Version;
	public static String TitaniumSDKRelease_Name;
	public static String TitaniumSDKUpdater_ErrorStatus_Title;
	public static String TitaniumSDKUpdater_InstallSummary;
	public static String TitaniumSDKUpdater_errorRestoringSDKPath;
	public static String TitaniumSDKUpdater_noAvailableUpdates;
	public static String TitaniumSDKUpdater_noSDKWritePermissions;
	public static String TitaniumSDKUpdater_release_list_error;
	public static String TitaniumSDKUpdater_success_dialog_title;
	public static String TitaniumSDKUpdater_updateInProgress;
	public static String TitaniumSDKUpdater_updateSDK_complete_description;
	public static String TitaniumSDKUpdater_update_complete_description;
	public static String TitaniumSDKUpdater_update_complete_title;
	public static String TitaniumSDKUpdater_update_failure;
	public static String TitaniumSDKUpdater_update_incomplete_description;
	public static String TitaniumSDKUpdater_update_network_failure;
	public static String TitaniumSDKUpdater_update_titanium_title;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class only serves its static fields.
	 */
	private Messages()
	{
	}
}
