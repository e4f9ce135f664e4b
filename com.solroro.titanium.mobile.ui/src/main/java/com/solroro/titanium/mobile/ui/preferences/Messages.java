/*
 * Localized strings for the mobile preference pages and their editors. Loading the class makes NLS
 * read the bundle named by BUNDLE_NAME and set each public static String field to the value of the
 * key with the same name. A field and its key must therefore be renamed together.
 */
package com.solroro.titanium.mobile.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties file that NLS loads for this class, and if it is wrong, no field
	 * gets its intended text.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.preferences.messages"; //$NON-NLS-1$

	public static String AndroidSDKPreferencePage_MinSdkError;
	public static String BasePlatformFieldEditorPreferencePage_errorsIndicatorText;
	public static String BlackBerryKeysFieldEditor_blackBerrySecurityKeysDescription;
	public static String BlackBerryKeysFieldEditor_invalidBlackBerryDebugTokenPath;
	/**
	 * Text of the details link on a GroupErrorIndicator row, which opens an error dialog titled by
	 * GroupErrorIndicator_errorDetailsTitle.
	 */
	public static String GroupErrorIndicator_detailsLinkText;
	public static String GroupErrorIndicator_errorDetailsTitle;
	/**
	 * Message of the MultiStatus that GroupErrorIndicator builds when two or more errors or
	 * warnings are collected.
	 */
	public static String GroupErrorIndicator_expandMultipleErrors;
	/**
	 * Dialog message used when the status opened from the details link is a MultiStatus, and
	 * GroupErrorIndicator_singleErrorDetected is used otherwise.
	 */
	public static String GroupErrorIndicator_multipleErrorsDetected;
	/**
	 * Set as the page's error message when there is more than one problem and at least one of them
	 * is an error.
	 */
	public static String GroupErrorIndicator_multipleErrorsMessage;
	/**
	 * Shown as the page's warning when there are several problems and all of them are warnings.
	 */
	public static String GroupErrorIndicator_multipleWarningsMessage;
	public static String GroupErrorIndicator_singleErrorDetected;
	public static String IOSSDKPreferencePage_LBL_DefaultDisplay;
	public static String IOSSDKPreferencePage_loadingLabel;
	public static String IOS_Platform_Preference_Cert_Available_Label;
	public static String IOS_Platform_Preference_Cert_Label;
	public static String IOS_Platform_Preference_Disabled;
	public static String IOS_Platform_Preference_Prov_Table_APPID_Label;
	public static String IOS_Platform_Preference_Prov_Table_Available_Label;
	public static String IOS_Platform_Preference_Prov_Table_Label;
	public static String IOS_Platform_Preference_Prov_Table_Name_Label;
	public static String IOS_Platform_Preference_Prov_Table_TYPE_Label;
	public static String IOS_Platform_Preference_Prov_Table_UUID_Label;
	public static String IOS_Platform_Preference_Register_Device_Label;
	public static String IOS_Platform_Preference_WWDR_Label;
	public static String KeystorePreferencePage_AddExistingLabel;
	public static String KeystorePreferencePage_CreateLabel;
	public static String KeystorePreferencePage_Description;
	public static String KeystorePreferencePage_RemoveLabel;
	public static String KeystorePreferencePage_TableLabel;
	public static String MobileSDKFieldEditor_directoryDoesNotExist;
	public static String TitaniumIOSPlatformPreferencePage_Cert_Table_Name_Label;
	public static String TitaniumIOSPlatformPreferencePage_Cert_Table_Type_Label;
	public static String TitaniumIOSPlatformPreferencePage_Devices_Label;
	public static String TitaniumIOSPlatformPreferencePage_Get_Certificate_Label;
	public static String TitaniumIOSPlatformPreferencePage_Get_New_Label;
	public static String TitaniumIOSPlatformPreferencePage_Register_Device_Label;
	public static String TitaniumPreferencePage_More_details_link;
	public static String TitaniumPreferencePage_SDK_Unavailable;
	public static String TitaniumPreferencePage_Xcode_select_desc;
	public static String TitaniumPreferencePage_androidNDK;
	public static String TitaniumPreferencePage_androidSDK;
	public static String TitaniumPreferencePage_android_ndk_label;
	public static String TitaniumPreferencePage_android_sdk_label;
	public static String TitaniumPreferencePage_bbMissingJavaHome;
	public static String TitaniumPreferencePage_bbNo32Bit;
	public static String TitaniumPreferencePage_bbNoJava6;
	public static String TitaniumPreferencePage_bbWrongUpdateVersion;
	public static String TitaniumPreferencePage_blackberryDeviceIP;
	public static String TitaniumPreferencePage_blackberryDevicePassword;
	public static String TitaniumPreferencePage_blackberryInvalidIP;
	public static String TitaniumPreferencePage_blackberryKeystorePassword;
	public static String TitaniumPreferencePage_blackberrySDK;
	public static String TitaniumPreferencePage_blackberrySimulatorIP;
	public static String TitaniumPreferencePage_blackberry_debug_token_label;
	public static String TitaniumPreferencePage_blackberry_sdk_label;
	public static String TitaniumPreferencePage_default_android_sdk_label;
	public static String TitaniumPreferencePage_default_screen_label;
	public static String TitaniumPreferencePage_go_to_dashboard_label;
	public static String TitaniumPreferencePage_go_to_dashboard_tooltip;
	public static String TitaniumPreferencePage_group_android_label;
	public static String TitaniumPreferencePage_group_blackberry_label;
	public static String TitaniumPreferencePage_group_iOS_label;
	public static String TitaniumPreferencePage_iOS_SDK_Dir;
	public static String TitaniumPreferencePage_iosInfoJob;
	public static String TitaniumPreferencePage_refresh;
	public static String TitaniumPreferencePage_refreshIOSTooltip;

	/**
	 * Runs once, on first use of the class, before other code reads any field.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances, since all access is through the static fields.
	 */
	private Messages()
	{
	}
}
