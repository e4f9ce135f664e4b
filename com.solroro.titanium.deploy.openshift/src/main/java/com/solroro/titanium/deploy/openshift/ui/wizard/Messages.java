/*
 * Binds the deploy wizard's localized strings. NLS fills each public static field once, when the
 * class loads, from the messages bundle named by BUNDLE_NAME, matching each field name to a key.
 */
package com.solroro.titanium.deploy.openshift.ui.wizard;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS
{
	/**
	 * Resolved as a resource bundle base name, so the properties file must sit under this package
	 * path, named messages.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.deploy.openshift.ui.wizard.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal its key in the bundle exactly, since NLS fills the fields by
	 * name.
	 */
	public static String RedHatDeployWizard_Title;
	/**
	 * Formatted with MessageFormat and the application name as argument {0}, so a single quote in
	 * the text must be doubled.
	 */
	public static String RedHatDeployWizard_Task_Deploy;
	public static String RedHatDeployWizard_NoDomain;
	public static String RedHatDeployWizardPage_ApplicationNameInvalid;
	public static String RedHatDeployWizardPage_ApplicationNameLabel;
	public static String RedHatDeployWizardPage_Domain;
	public static String RedHatDeployWizardPage_EmptyApplicationNameError;
	public static String RedHatDeployWizardPage_LBL_Type;
	public static String RedHatDeployWizardPage_PrefixForProject;
	public static String RedHatDeployWizardPage_ProspectiveURL;
	public static String RedHatDeployWizardPage_PushExistingProjectNewServer;
	public static String RedHatDeployWizardPage_SwitchAccount;
	public static String RedHatDeployWizardPage_Task_RetrieveUserInfo;
	public static String RedHatDeployWizardPage_Title;
	public static String RedHatDeployWizardPage_Username;
	public static String RedHatSignupWizardPage_ConfirmPasswordLabel;
	public static String RedHatSignupWizardPage_DomainExample;
	public static String RedHatSignupWizardPage_DomainLabel;
	public static String RedHatSignupWizardPage_EmptyConfirmPasswordError;
	public static String RedHatSignupWizardPage_EmptyPasswordError;
	public static String RedHatSignupWizardPage_EmptyUsernameError;
	public static String RedHatSignupWizardPage_InvalidDomainError;
	public static String RedHatSignupWizardPage_LoggingIn;
	public static String RedHatSignupWizardPage_LoginErrorMessage;
	public static String RedHatSignupWizardPage_LoginLabel;
	public static String RedHatSignupWizardPage_PasswordExample;
	public static String RedHatSignupWizardPage_PasswordLabel;
	public static String RedHatSignupWizardPage_PasswordsDontMatchError;
	public static String RedHatSignupWizardPage_SigningUp;
	public static String RedHatSignupWizardPage_SignupFailed;
	public static String RedHatSignupWizardPage_SignupLabel;
	public static String RedHatSignupWizardPage_SignupSuccessful;
	public static String RedHatSignupWizardPage_Title;
	public static String RedHatSignupWizardPage_UserIDLabel;

	/**
	 * Runs once, the first time any field of the class is read, before that value is returned.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class only carries static strings.
	 */
	private Messages()
	{
	}
}
