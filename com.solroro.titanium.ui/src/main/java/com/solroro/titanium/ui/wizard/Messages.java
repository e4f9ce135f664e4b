/*
 * Localised strings for the new Titanium project wizard and its creation page. NLS fills them from
 * the wizard messages properties file when the class loads, and each field name must match a key
 * there.
 */
package com.solroro.titanium.ui.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.wizard.messages"; //$NON-NLS-1$

	public static String BasicNewTitaniumProjectWizard_changeLogPlaceholder;
	public static String BasicNewTitaniumProjectWizard_copyright;
	public static String BasicNewTitaniumProjectWizard_creatingProject;
	public static String BasicNewTitaniumProjectWizard_failedCreatingManifest;
	public static String BasicNewTitaniumProjectWizard_GeneratingProjectContentsMsg;
	public static String BasicNewTitaniumProjectWizard_licenseTextPlaceholder;
	public static String BasicNewTitaniumProjectWizard_Subtask_finalize_project_creation;
	/**
	 * The creation page's strings start here; appIdEmpty is the error validatePage shows when the
	 * id is empty and no import is chosen.
	 */
	public static String BasicTitaniumProjectCreationPage_appId;
	public static String BasicTitaniumProjectCreationPage_appIdEmpty;
	public static String BasicTitaniumProjectCreationPage_appURL;
	public static String BasicTitaniumProjectCreationPage_importExisting;
	public static String BasicTitaniumProjectCreationPage_sdkVersion;
	public static String BasicTitaniumProjectCreationPage_settings;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
