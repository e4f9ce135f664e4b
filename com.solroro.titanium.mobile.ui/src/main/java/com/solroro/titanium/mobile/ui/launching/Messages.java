/*
 * Holds the localized texts for the launching UI: each public static String field is filled by
 * Eclipse NLS, when the class loads, from the properties bundle named by BUNDLE_NAME, with the
 * value found under the key that matches the field name. Callers read the fields directly, such as
 * the iOS simulator tab's labels and messages.
 */
package com.solroro.titanium.mobile.ui.launching;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	/**
	 * The base name of the properties bundle; NLS looks up locale-specific variants of it on the
	 * classpath.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.launching.messages"; //$NON-NLS-1$
	/**
	 * Field names are the bundle keys, so renaming a field requires renaming its key in the
	 * properties file, or NLS cannot assign the text.
	 */
	public static String AndroidEmulatorArgumentsTab_ErrorReadingConfigArgs;
	public static String AndroidEmulatorArgumentsTab_GroupName;
	public static String AndroidEmulatorArgumentsTab_Name;
	public static String AndroidEmulatorArgumentsTab_VariablesButtonLabel;
	public static String AndroidSimulatorMainLaunchConfigurationTab_API_Label;
	public static String AndroidSimulatorMainLaunchConfigurationTab_Screen_Label;
	public static String AndroidSimulatorMainLaunchConfigurationTab_SelectAPI_Message;
	public static String AndroidSimulatorMainLaunchConfigurationTab_SelectScreen_Message;
	public static String AndroidSimulatorMainLaunchConfigurationTab_TabName;
	public static String BlackBerrySimulatorMainLaunchConfigurationTab_devicePassword;
	public static String BlackBerrySimulatorMainLaunchConfigurationTab_mainTabName;
	public static String BlackBerrySimulatorMainLaunchConfigurationTab_SelectSDKError;
	public static String BlackBerrySimulatorMainLaunchConfigurationTab_sdkLabel;
	public static String BlackBerrySimulatorMainLaunchConfigurationTab_simulatorIP;
	public static String BlackBerrySimulatorMainLaunchConfigurationTab_SelectSimulatorError;
	public static String BlackBerrySimulatorMainLaunchConfigurationTab_SimulatorLabel;
	public static String IOSSDKStatusHandler_MissingSDKDialog_Message;
	public static String IOSSDKStatusHandler_MissingSDKDialog_Title;
	public static String AndroidSDKStatusHandler_MissingSDKDialog_Message;
	public static String AndroidSDKStatusHandler_MissingSDKDialog_Title;
	public static String IOSSimulatorMainLaunchConfigurationTab_Device_Label;
	public static String IOSSimulatorMainLaunchConfigurationTab_displayTypeLabel;
	public static String IOSSimulatorMainLaunchConfigurationTab_LBL_RetinaDisplay;
	public static String IOSSimulatorMainLaunchConfigurationTab_SDK_Label;
	public static String IOSSimulatorMainLaunchConfigurationTab_SelectSDK_Message;
	public static String IOSSimulatorMainLaunchConfigurationTab_simulatorVersionLabel;
	public static String IOSSimulatorMainLaunchConfigurationTab_TabName;
	public static String BrowserSettingComposite_InternalBrowser;
	public static String BrowserSettingComposite_Manage_Settings_Link;
	public static String BrowserSettingComposite_UseGlobalBrowser;
	public static String BrowserSettingComposite_SearchBrowsers;
	public static String BrowserSettingComposite_NoNewBrowserFound;
	public static String BrowserSettingComposite_NewBrowsersFoundTitle;
	public static String BrowserSettingComposite_NoNewBrowserFoundPleaseConfigure;
	public static String BrowserSettingComposite_NewBrowsersFound;
	public static String PublishWizardDialog_Publish_Title;
	public static String PublishWizardDialog_ACS_Group_Title;
	/**
	 * The static initializer below runs NLS.initializeMessages once, when the class loads, and
	 * fills every field above.
	 */
	public static String PublishWizardDialog_Publish_ACS;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps this holder of static fields from being instantiated.
	 */
	private Messages() {
	}
}
