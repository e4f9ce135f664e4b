/*
 * Holds the localized user-facing strings for the mobile project wizard and its creation page.
 * Each public static String field receives its text from a properties bundle when the class is
 * first loaded. The lookup uses Eclipse NLS, which matches each field name against a key in the
 * bundle. The class is never instantiated, so callers read the fields statically.
 */
package com.solroro.titanium.mobile.ui.wizard;

import org.eclipse.osgi.util.NLS;

public class ProjectWizardMessages extends NLS
{

	/**
	 * Base name of the properties bundle; renaming or moving the messages file requires changing
	 * this value to match.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.wizard.messages"; //$NON-NLS-1$

	/**
	 * A field's name must exactly equal a key in the bundle, or NLS leaves a placeholder message
	 * in place of the text.
	 */
	public static String BasicProjectCreationPage_appIdFormatError;

	public static String BasicProjectCreationPage_appIdJavaKeywordError;

	public static String NewMobileProjectCreationPage_blackberryIllegalProjectName;

	public static String NewMobileProjectCreationPage_crossPlatformWarningAndroid;

	public static String NewMobileProjectCreationPage_crossPlatformWarningIOS;

	/**
	 * The wizard's init uses this as the window title.
	 */
	public static String NewMobileProjectWizard_wizardTitle;

	/**
	 * Title of the blocking status dialog shown when the SDK's create command returns a non-OK
	 * status.
	 */
	public static String NewMobileProjectWizard_Unable_To_Create_Project;

	public static String NewMobileProjectCreationPage_deploymentTargets;

	public static String NewMobileProjectCreationPage_sdk_not_found;
	
	public static String NewMobileProjectCreationPage_noTargetPlatformError;
	
	public static String NewMobileProjectCreationPage_missingSingleSDK;
	
	public static String NewMobileProjectCreationPage_missingMultipleSDKs;
	
	public static String NewMobileProjectCreationPage_missingAllSDKs;
	
	public static String NewMobileProjectCreationPage_missing_SDKs_error;
	
	public static String NewMobileProjectCreationPage_missing_iOS_SDK_info;
	
	public static String NewMobileProjectCreationPage_missing_Android_SDK_info;
	
	public static String NewMobileProjectCreationPage_missing_BlackBerry_SDK_info;
	
	public static String NewMobileProjectCreationPage_sdkConfigureLink;

	public static String NewMobileProjectCreationPage_sentenceEnding;

	public static String NewMobileProjectCreationPage_singleSDKCompatibilityProblem;

	public static String NewMobileProjectCreationPage_pluralSDKCompatibilityProblemSuffix;

	public static String NewMobileProjectCreationPage_mobileProjectWizardTitle;

	public static String NewMobileProjectCreationPage_mobileProjectWizardDescription;

	public static String NewMobileProjectCreationPage_iPad_SDK_version_requirement_info;

	public static String NewMobileProjectWizard_cloudNetworkError;

	public static String NewMobileProjectWizard_Login_acs_subtask_lbl;

	public static String NewMobileProjectCreationPage_Cloud_Settings_Group_lbl;

	public static String NewMobileProjectCreationPage_Enable_application_checkbox_lbl;

	public static String NewMobileProjectCreationPage_Cloud_description_ok;

	public static String NewMobileProjectCreationPage_Cloud_description_offline;

	public static String NewMobileProjectCreationPage_Cloud_descriptioni_sdk_requirement;
	
	public static String NewMobileProjectWizard_Error_enable_cloud_services_title;
	
	public static String NewMobileProjectWizard_Error_enable_cloud_services_msg;	
	
	public static String NewMobileProjectWizard_noCommandHandlerError;

	public static String NewMobileProjectWizard_Task_Register_apps;
	
	/**
	 * Runs once, when the class is loaded, before any field is read, and assigns every declared
	 * message field from the bundle.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ProjectWizardMessages.class);
	}

	/**
	 * Private so that the class serves only as a holder for static message fields.
	 */
	private ProjectWizardMessages()
	{
	}
}
