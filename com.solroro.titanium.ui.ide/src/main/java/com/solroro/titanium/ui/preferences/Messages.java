/*
 * Holds the localized strings, grouped by the prefix of the class that shows them, as public
 * static fields. Eclipse's NLS loads them from the bundle when the class initializes, so every
 * field read sees the loaded text; each field name must match a key in that bundle.
 */
package com.solroro.titanium.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	/**
	 * This is the base name of the properties bundle: the default file is messages.properties in
	 * the com.solroro.titanium.ui.preferences package, and locale files add a suffix such as
	 * messages_de.properties.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.preferences.messages"; //$NON-NLS-1$

	/**
	 * The fields need not be grouped or sorted, because lookup goes by name; a field renamed
	 * without its key no longer matches it.
	 */
	public static String TitaniumPreferencePage_android_sdk_label;
	public static String TitaniumPreferencePage_android_ndk_label;
	public static String TitaniumPreferencePage_androidInfoJob;
	public static String TitaniumPreferencePage_androidNDK;
	public static String TitaniumPreferencePage_androidSDK;
	public static String TitaniumPreferencePage_bbMissingJavaHome;
	public static String TitaniumPreferencePage_bbNo32Bit;
	public static String TitaniumPreferencePage_bbNoJava6;
	public static String TitaniumPreferencePage_bbWrongUpdateVersion;
	public static String TitaniumPreferencePage_blackberry_sdk_label;
	public static String TitaniumPreferencePage_blackberry_keys_label;
	public static String TitaniumPreferencePage_blackberryDevicePassword;
	public static String TitaniumPreferencePage_blackberryInvalidSimulatorIP;
	public static String TitaniumPreferencePage_blackberrySDK;
	public static String TitaniumPreferencePage_blackberrySimulatorIP;
	public static String TitaniumPreferencePage_blackBerryManualSDKPathPrompt;
	public static String TitaniumPreferencePage_blackBerrySdkLinkTooltip;
	/**
	 * The three BlackBerryKeysFieldEditor strings give the description passed to the base class
	 * and the two error messages its isValid sets.
	 */
	public static String BlackBerryKeysFieldEditor_blackBerrySecurityKeysDescription;
	public static String BlackBerryKeysFieldEditor_invalidBlackBerryKeysDirectory;
	public static String BlackBerryKeysFieldEditor_missingBlackBerryKeys;
	/**
	 * Used by GroupErrorIndicator for the details link, the dialog title and messages, and the
	 * page header text for several errors or warnings.
	 */
	public static String GroupErrorIndicator_detailsLinkText;
	public static String GroupErrorIndicator_errorDetailsTitle;
	public static String GroupErrorIndicator_expandMultipleErrors;
	public static String GroupErrorIndicator_multipleErrorsDetected;
	public static String GroupErrorIndicator_multipleErrorsMessage;
	public static String GroupErrorIndicator_multipleWarningsMessage;
	public static String GroupErrorIndicator_singleErrorDetected;
	public static String MobileSDKFieldEditor_directoryDoesNotExist;
	public static String TitaniumPreferencePage_default_android_sdk_label;
	public static String TitaniumPreferencePage_default_blackberry_sdk_label;
	public static String TitaniumPreferencePage_default_ios_sdk_label;
	public static String TitaniumPreferencePage_default_screen_label;
	public static String TitaniumPreferencePage_errorsIndicatorText;
	public static String TitaniumPreferencePage_general_group_label;
	public static String TitaniumPreferencePage_go_to_dashboard_label;
	public static String TitaniumPreferencePage_go_to_dashboard_tooltip;
	public static String TitaniumPreferencePage_get_sdk_label;
	public static String TitaniumPreferencePage_group_android_label;
	public static String TitaniumPreferencePage_group_blackberry_label;
	public static String TitaniumPreferencePage_group_iOS_label;
	public static String TitaniumPreferencePage_update_sdk_label;
	public static String TitaniumPreferencePage_installingBlackBerry;
	public static String TitaniumPreferencePage_iOS_changes_failed_msg;
	public static String TitaniumPreferencePage_iOS_changes_failed_title;
	public static String TitaniumPreferencePage_iOS_SDK_Dir;
	public static String TitaniumPreferencePage_iosInfoJob;
	public static String TitaniumPreferencePage_mobile_sdk_not_found_label;
	public static String TitaniumPreferencePage_mobile_web_label;
	public static String TitaniumPreferencePage_refresh;
	public static String TitaniumPreferencePage_refreshIOSTooltip;
	public static String TitaniumPreferencePage_SDK_Unavailable;
	public static String TitaniumPreferencePage_titanium_sdk_directory_label;
	public static String TitaniumPreferencePage_ndkContentError;
	public static String TitaniumPreferencePage_noSDKWritePermissions;
	public static String TitaniumPreferencePage_preview_server_label;
	public static String TitaniumPreferencePage_web_browser_label;
	public static String TitaniumPreferencePage_Xcode_select_desc;
	public static String TitaniumPreferencePage_More_details_link;

	/**
	 * Runs once when the class initializes, before any field read returns, and assigns each public
	 * static String from the bundle.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The constructor is private so no instances are made; callers read the static fields
	 * directly.
	 */
	private Messages()
	{
	}
}
