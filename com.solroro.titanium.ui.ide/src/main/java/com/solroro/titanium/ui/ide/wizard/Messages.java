/*
 * Binds the public static String fields below to keys in the properties bundle named by
 * BUNDLE_NAME. On first use of the class, NLS.initializeMessages loads that bundle and gives each
 * field the value whose key equals the field name. A field with no matching key gets a
 * missing-message marker rather than null. Renaming a field therefore means renaming its key in
 * every locale file too. The fields must stay public, static and non-final for this binding to
 * work.
 */
package com.solroro.titanium.ui.ide.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the bundle, resolved to messages.properties in this package, plus any locale
	 * variants beside it.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.ide.wizard.messages"; //$NON-NLS-1$

	/**
	 * Field names are grouped by a prefix of the class that shows the text, followed by a key
	 * suffix; the properties keys must match them exactly.
	 */
	public static String ImportTitaniumProjectPage_Description;
	public static String ImportTitaniumProjectPage_DirectoryDialogTitle;
	public static String ImportTitaniumProjectPage_EmptyDirectoryErrorMessage;
	public static String ImportTitaniumProjectPage_errorsExistMessage;
	public static String ImportTitaniumProjectPage_infoErrorsTitle;
	public static String ImportTitaniumProjectPage_infoWarningsTitle;
	public static String ImportTitaniumProjectPage_iPadMinVersionRequirement;
	public static String ImportTitaniumProjectPage_macOSRequired;
	public static String ImportTitaniumProjectPage_missingAndroidSDK;
	public static String ImportTitaniumProjectPage_missingBlackBerrySDK;
	public static String ImportTitaniumProjectPage_missingCompatibleSDKVersion;
	public static String ImportTitaniumProjectPage_missingDesktopSDK;
	public static String ImportTitaniumProjectPage_missingIOSSDK;
	public static String ImportTitaniumProjectPage_missingMobileSDK;
	public static String ImportTitaniumProjectPage_MissingManifestErrorMessage;
	public static String ImportTitaniumProjectPage_MissingTiAppXMLFileErrorMessage;
	public static String ImportTitaniumProjectPage_ProjectLocationLabel;
	public static String ImportTitaniumProjectPage_resolveImportProblemSuggestion;
	public static String ImportTitaniumProjectPage_sdkNotSupportingAndroid;
	public static String ImportTitaniumProjectPage_sdkNotSupportingBlackBerry;
	public static String ImportTitaniumProjectPage_sdkNotSupportingIPhone;
	public static String ImportTitaniumProjectPage_sdkNotSupportingIPad;
	public static String ImportTitaniumProjectPage_sdkVersionsWillBeAdjusted;
	public static String ImportTitaniumProjectPage_Title;
	public static String ImportTitaniumProjectPage_updatingManifestModuleVersions;
	public static String ImportTitaniumProjectPage_UseDefaultNameCB_lbl;
	public static String ImportTitaniumProjectPage_UseDefaultNameLabel_lbl;
	public static String ImportTitaniumProjectPage_warningsExistMessage;
	public static String ImportWizard_copyright_by;
	public static String ImportWizard_import_event_error;
	public static String ImportWizard_Title;
	public static String TitaniumPreferencePage_bbMissingJavaHome;
	public static String TitaniumPreferencePage_bbNo32Bit;
	public static String TitaniumPreferencePage_bbNoJava6;
	public static String TitaniumPreferencePage_bbWrongUpdateVersion;

	/**
	 * Runs once when the class is initialized, so every field is filled before any code reads it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instances from being made; the fields are only read
	 * statically.
	 */
	private Messages()
	{
	}
}
