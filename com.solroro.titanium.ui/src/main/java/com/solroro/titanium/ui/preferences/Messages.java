/*
 * Localised strings for the Titanium preference pages, the updates page, field editors and the
 * error indicator. When the class loads, NLS fills each public static String field from the entry
 * in the messages properties file whose key equals the field name. Only the field names tie the
 * code to those keys, so renaming a field without also renaming its key leaves the field with
 * NLS's missing-message text. Code reads the fields directly, for example
 * Messages.TitaniumPreferencePage_refresh.
 */
package com.solroro.titanium.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * A base name resolved on the bundle's class path; NLS looks for locale-specific variants of
	 * this file before the base one.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.preferences.messages"; //$NON-NLS-1$

	/**
	 * Strings of the updates preference page, one per stream label, prompt and dialog; each
	 * properties key must read exactly as the field name.
	 */
	public static String TitaniumUpdatesPreferencePage_Beta;

	public static String TitaniumUpdatesPreferencePage_InstallUpdatesType;

	public static String TitaniumUpdatesPreferencePage_Nightly;

	public static String TitaniumUpdatesPreferencePage_ReleaseCandidate;

	public static String TitaniumUpdatesPreferencePage_SelectUpdatesPreference;

	public static String TitaniumUpdatesPreferencePage_SelectUpdateStreamLabel;

	public static String TitaniumUpdatesPreferencePage_Stable;

	public static String TitaniumUpdatesPreferencePage_UnexpectedError;

	public static String TitaniumUpdatesPreferencePage_UpdateStudioMessage;

	public static String TitaniumUpdatesPreferencePage_UpdateStudioTitle;

	/**
	 * NLS matches only by full name, so the prefix before the underscore is just a naming habit
	 * and the lookup does not check it.
	 */
	public static String ProductP2Repository_TitaniumStudioProductName;
	public static String TitaniumPreferencePage_android_sdk_label;
	public static String TitaniumPreferencePage_android_ndk_label;
	public static String TitaniumPreferencePage_androidInfoJob;
	public static String TitaniumPreferencePage_androidNDK;
	public static String TitaniumPreferencePage_androidSDK;
	/**
	 * A field with no key in the file gets NLS's missing-message text instead of null, so a
	 * misspelt key shows up in the UI rather than as an exception.
	 */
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
	public static String BlackBerryKeysFieldEditor_blackBerrySecurityKeysDescription;
	public static String BlackBerryKeysFieldEditor_invalidBlackBerryKeysDirectory;
	public static String BlackBerryKeysFieldEditor_missingBlackBerryKeys;
	/**
	 * Names that differ only in case, such as TitaniumPreferencePage_blackberrySDK and
	 * TitaniumPreferencePage_blackBerrySdkLinkTooltip, are separate keys, and the file must spell
	 * each one the same way.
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
	 * Runs once, when the class is first used and before any field is read; without it every field
	 * stays null.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class only serves its static fields.
	 */
	private Messages()
	{
	}
}
