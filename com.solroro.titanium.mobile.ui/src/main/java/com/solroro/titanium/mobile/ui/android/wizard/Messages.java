/*
 * Holds the localized texts of the Android keystore-creation dialog, the packaging and
 * distribution page and the debug-on-device progress page. Each text is a public static String
 * field. NLS fills each field once, when the class loads, from the bundle entry whose key equals
 * the field name. Callers only read the fields, so nothing has to be called first.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle, given without extension. Renaming or moving that file
	 * without changing this string leaves every field below unfilled.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.android.wizard.messages"; //$NON-NLS-1$

	/**
	 * Labels and error texts of the keystore-creation dialog. Adding a field needs a matching key
	 * in the bundle, or NLS stores a missing-message placeholder in it instead of text.
	 */
	public static String CreateKeystoreDialog_Alias_Label;
	public static String CreateKeystoreDialog_CommonName_Label;
	public static String CreateKeystoreDialog_ConfirmPassword_Label;
	public static String CreateKeystoreDialog_Country_Label;
	public static String CreateKeystoreDialog_Invalid_Keystore_Error;
	public static String CreateKeystoreDialog_Invalid_Password_Error;
	public static String CreateKeystoreDialog_Invalid_Validity_Error;
	public static String CreateKeystoreDialog_Keystore_Gen_Error_Message;
	public static String CreateKeystoreDialog_Keystore_Gen_Error_Title;
	public static String CreateKeystoreDialog_Keytool_Not_Found_Error_Message;
	public static String CreateKeystoreDialog_Keytool_Not_Found_Error_Title;
	public static String CreateKeystoreDialog_Locale_Label;
	public static String CreateKeystoreDialog_Location_Label;
	public static String CreateKeystoreDialog_No_Alias_Error;
	public static String CreateKeystoreDialog_No_Common_Name_Error;
	public static String CreateKeystoreDialog_No_Country_Error;
	public static String CreateKeystoreDialog_No_Locale_Error;
	public static String CreateKeystoreDialog_No_Location_Error;
	public static String CreateKeystoreDialog_No_Organization_Error;
	public static String CreateKeystoreDialog_No_Organization_Unit_Error;
	public static String CreateKeystoreDialog_No_Password_Error;
	public static String CreateKeystoreDialog_No_State_Error;
	public static String CreateKeystoreDialog_No_Validity_Error;
	public static String CreateKeystoreDialog_OrganizationUnit_Label;
	public static String CreateKeystoreDialog_Organization_Label;
	public static String CreateKeystoreDialog_Password_Label;
	public static String CreateKeystoreDialog_Password_Match_Error;
	public static String CreateKeystoreDialog_State_Label;
	public static String CreateKeystoreDialog_Type_Label;
	public static String CreateKeystoreDialog_Validity_Label;
	public static String CreateKeystoreDialog_this_message;
	public static String CreateKeystoreDialog_this_title;

	/**
	 * SDK label and no-SDK text, kept apart from the packaging group below.
	 */
	public static String AndroidPackagingPage_SDKLabel;
	public static String NoSDKErrorMessage;

	/**
	 * Texts of the packaging page, the distribution component and configurator, and the
	 * distribution wizard's launch error.
	 */
	public static String AndroidDistributionComponent_keystore_alias_error;
	public static String AndroidDistributionConfigurator_No_SDK_Error_msg;
	public static String AndroidPackagingPage_AliasLabel;
	public static String AndroidPackagingPage_Desc;
	public static String AndroidPackagingPage_Description;
	public static String AndroidPackagingPage_EmptyDistributionErrorMessage;
	public static String AndroidPackagingPage_EmptyKeystoreLocationErrorMessage;
	public static String AndroidPackagingPage_EmptyKeystorePasswordErrorMessage;
	public static String AndroidPackagingPage_KeystorePasswordLabel;
	public static String AndroidPackagingPage_Keytool_Not_Found_Error_Message;
	public static String AndroidPackagingPage_Keytool_Not_Found_Error_Title;
	public static String AndroidPackagingPage_SelectDistributionLocationLabel;
	public static String AndroidPackagingPage_SelectKeystoreLocationLabel;
	public static String AndroidPackagingPage_TTP_Key_Help;
	public static String AndroidPackagingPage_Title;
	public static String AndroidPackagingPage_keystoreLabel_text;
	public static String DistributeAndroidWizard_LaunchConfiguration_Error;

	/**
	 * Texts of the debug-on-device progress page: one description and one details text for each of
	 * five steps, plus error and timeout texts.
	 */
	public static String DebugOnDeviceProgressPage_noDevicesError;
	public static String DebugOnDeviceProgressPage_notes;
	public static String DebugOnDeviceProgressPage_pageDescription;
	public static String DebugOnDeviceProgressPage_pageTitle;
	public static String DebugOnDeviceProgressPage_sdcardError;
	public static String DebugOnDeviceProgressPage_step1_description;
	public static String DebugOnDeviceProgressPage_step1_details;
	public static String DebugOnDeviceProgressPage_step2_description;
	public static String DebugOnDeviceProgressPage_step2_details;
	public static String DebugOnDeviceProgressPage_step3_description;
	public static String DebugOnDeviceProgressPage_step3_details;
	public static String DebugOnDeviceProgressPage_step4_description;
	public static String DebugOnDeviceProgressPage_step4_details;
	public static String DebugOnDeviceProgressPage_step5_description;
	/**
	 * Separate keys beside the plain step-5 texts, so the bundle needs entries for both pairs.
	 */
	public static String DebugOnDeviceProgressPage_step5_description_pre310;
	public static String DebugOnDeviceProgressPage_step5_details;
	public static String DebugOnDeviceProgressPage_step5_details_pre310;
	public static String DebugOnDeviceProgressPage_timeoutMessage;
	public static String DebugOnDeviceProgressPage_timeoutTitle;

	/**
	 * Runs once, before the first read of any field, so no caller can see the fields unset.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instances, because only the static fields are used.
	 */
	private Messages()
	{
	}
}
