/*
 * Loads the publish wizard pages' localized texts into static String fields. When the class is
 * first used, its static initializer binds each public static field to the bundle entry whose key
 * equals the field's name.
 */
package com.solroro.titanium.publish.ui.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * The publish wizard pages' texts, from messages.properties beside this class.
 */
public class Messages extends NLS
{
	/**
	 * Base name of the bundle, with no locale suffix or extension; NLS adds locale suffixes to it
	 * when it searches, so this string must change if the properties file moves.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.publish.ui.wizard.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly; NLS gives a field with no matching key a
	 * missing-message placeholder instead of text.
	 */
	public static String PublishLocationWizardPage_appStoreTargetPageTitle;
	public static String Publish_noValue;
	public static String PublishSummaryWizardPage_AndroidSDK_lbl;
	public static String PublishSummaryWizardPage_App_Group_Label;
	public static String PublishSummaryWizardPage_Keychain_Label;
	public static String PublishSummaryWizardPage_Keystore_alias_lbl;
	public static String PublishSummaryWizardPage_Keystore_lbl;
	public static String PublishSummaryWizardPage_Keystore_password_lbl;
	public static String PublishSummaryWizardPage_Location_lbl;
	public static String PublishSummaryWizardPage_Page_Desc;
	public static String PublishSummaryWizardPage_Page_Step;
	public static String PublishSummaryWizardPage_Page_Title;
	public static String PublishSummaryWizardPage_app_id;
	public static String PublishSummaryWizardPage_app_name;
	public static String PublishSummaryWizardPage_app_version;
	public static String PublishSummaryWizardPage_ios_certificate_label;
	public static String PublishSummaryWizardPage_ios_provisioning_label;
	public static String PublishSummaryWizardPage_ios_sdk_label;
	public static String PublishSummaryWizardPage_outputLocationCreationNote;
	public static String PublishSummaryWizardPage_publish_again_label;
	public static String PublishTargetWizardPage_DefaultMessage;
	public static String PublishTargetWizardPage_PlatformDescription;
	public static String PublishTargetWizardPage_createTarget;
	public static String PublishTargetWizardPage_manageLink;
	public static String PublishTargetWizardPage_noPublishTargetError;
	public static String PublishTargetWizardPage_platformLabel;
	public static String PublishTargetWizardPage_publishLabel;
	public static String PublishTargetWizardPage_registerExistingTarget;
	public static String PublishTargetWizardPage_targetStepName;
	public static String PublishTargetWizardPage_unsupportedPlatformInfo;

	/**
	 * Runs once, when the class is initialized, so the fields are filled before any other code can
	 * read them.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class is used only through its static fields and is never instantiated.
	 */
	private Messages()
	{
	}
}
