/*
 * Holds localized text as public static String fields: when the class loads,
 * NLS.initializeMessages fills each field from the properties bundle at BUNDLE_NAME, matching
 * bundle keys to field names.
 */
package com.solroro.titanium.rcp.handlers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties files, resolved like a resource bundle, so messages.properties
	 * and locale variants such as messages_de.properties sit in this package.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.rcp.handlers.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle; a field without a matching key is given an
	 * NLS "missing message" placeholder instead of failing.
	 */
	public static String TitaniumSplashHandler_Cancel;
	public static String TitaniumSplashHandler_Disclaimer;
	public static String TitaniumSplashHandler_ERR_InvalidCredentials;
	public static String TitaniumSplashHandler_ERR_LoginFailure;
	public static String TitaniumSplashHandler_ERR_NoEmail;
	public static String TitaniumSplashHandler_ERR_NoPassword;
	public static String TitaniumSplashHandler_GenericError_Message;
	public static String TitaniumSplashHandler_LBL_ConfirmPassword;
	public static String TitaniumSplashHandler_LBL_Email;
	public static String TitaniumSplashHandler_LBL_ExistingAccount;
	public static String TitaniumSplashHandler_LBL_FirstName;
	public static String TitaniumSplashHandler_LBL_LastName;
	public static String TitaniumSplashHandler_LBL_LicenseAgreement;
	public static String TitaniumSplashHandler_LBL_LoadingStudio;
	public static String TitaniumSplashHandler_LBL_LoggingIn;
	public static String TitaniumSplashHandler_LBL_NewAccount;
	public static String TitaniumSplashHandler_LBL_Next;
	public static String TitaniumSplashHandler_LBL_Password;
	public static String TitaniumSplashHandler_LBL_PrivatePolicy;
	public static String TitaniumSplashHandler_LBL_ProxySetup;
	public static String TitaniumSplashHandler_LBL_Purpose;
	public static String TitaniumSplashHandler_LBL_SigningUp;
	public static String TitaniumSplashHandler_LBL_Signup;
	public static String TitaniumSplashHandler_LBL_TermsOfService;
	public static String TitaniumSplashHandler_Login;
	public static String TitaniumSplashHandler_LoginError_Title;
	public static String TitaniumSplashHandler_Offline_Message;
	public static String TitaniumSplashHandler_ProxySetup_Title;
	public static String TitaniumSplashHandler_ResetPassword;
	public static String TitaniumSplashHandler_Signup;
	public static String TitaniumSplashHandler_Signup_AgreeToLicense;
	public static String TitaniumSplashHandler_Signup_Error_Title;
	public static String TitaniumSplashHandler_Signup_InvalidPassword;
	public static String TitaniumSplashHandler_Signup_NoFirstName;
	public static String TitaniumSplashHandler_Signup_NoLastName;
	public static String TitaniumSplashHandler_Signup_PasswordsNotMatch;
	public static String TitaniumSplashHandler_login;
	public static String TitaniumSplashHandler_signup;

	/**
	 * Runs once, when the class is first used, so every field is filled before any code reads it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
