/*
 * Holds the OpenShift project wizard's localized strings. NLS fills each public static String
 * field from the messages bundle, matching each field name to a key of the same name.
 */
package com.solroro.titanium.openshift.wizard;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.openshift.wizard.messages"; //$NON-NLS-1$

	public static String NewRedHatProjectWizard_Title;
	public static String NewRedHatProjectWizard_Task_Create;
	public static String NewRedHatProjectWizard_NoDomain;
	public static String WizardNewRedHatProjectCreationPage_LBL_Domain;
	public static String WizardNewRedHatProjectCreationPage_LBL_SwitchAccount;
	public static String WizardNewRedHatProjectCreationPage_LBL_Url;
	public static String WizardNewRedHatProjectCreationPage_LBL_Username;
	public static String WizardNewRedHatProjectCreationPage_ProjectNameInvalid;
	public static String WizardNewRedHatProjectCreationPage_Task_RetrieveUserInfo;
	public static String WizardNewRedHatProjectCreationPage_locationLabel;
	public static String WizardNewRedHatProjectCreationPage_nameLabel;
	public static String WizardNewRedHatProjectCreationPage_projectExistsMessage;
	public static String WizardNewRedHatProjectCreationPage_projectLocationEmpty;
	public static String WizardNewRedHatProjectCreationPage_projectNameEmpty;

	/**
	 * Runs once, when the class is first used, so every field is filled before any wizard code
	 * reads it.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so that the class stays a holder of static fields and is never instantiated.
	 */
	private Messages()
	{
	}
}
