/*
 * Holds the localized UI strings for the update wizard pages and dialogs. When the class is first
 * loaded, NLS fills each public static String field from the properties bundle named by
 * BUNDLE_NAME, matching each field name to a key of the same name. Callers read the fields
 * directly, such as Messages.TitaniumUpdateDialog_User, and format those with placeholders through
 * MessageFormat.
 */
package com.solroro.titanium.update.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the bundle; NLS resolves it to messages.properties in this package, plus any
	 * locale-specific variants.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.update.ui.messages"; //$NON-NLS-1$

	/**
	 * Runs once on first access to the class, so every field is filled before any caller can read
	 * it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; it is only a holder for static fields.
	 */
	private Messages()
	{
	}

	/**
	 * Each field name must match a key in the bundle exactly, so renaming a field means renaming
	 * its key too.
	 */
	public static String NodeJSInstallPage_Browse_Button;
	public static String NodeJSInstallPage_FileDialog_Title;
	public static String NodeJSInstallPage_InstallMessage;
	public static String NodeJSInstallPage_Invalid_Path_Error;
	public static String NodeJSInstallPage_setPathMessage;
	public static String NodeJSInstallPage_Visit_NodeJS;
	public static String TitaniumSDKReleaseNotesDialog_InstallButton;
	public static String TitaniumSDKReleaseNotesDialog_Message;
	public static String TitaniumSDKReleaseNotesDialog_RemindLaterButton;
	public static String TitaniumSDKReleaseNotesDialog_Title;
	public static String TitaniumUpdateDialog_InstallationRequiredMsg;
	public static String TitaniumUpdateDialog_ReleaseNotes_template;
	public static String TitaniumUpdateDialog_UpdateTableColumnName;
	public static String TitaniumUpdateDialog_UpdateTableColumnVersion;
	public static String TitaniumUpdateDialog_NodeJsInstalPage_Title;
	public static String TitaniumUpdateDialog_InstallLabel;
	public static String TitaniumUpdateDialog_NoNodeLinuxMsg;
	public static String TitaniumUpdateDialog_NoNodeMsg;
	public static String TitaniumUpdateDialog_OutdatedNodeMsg;
	public static String TitaniumUpdateDialog_OutdatedNodeTitle;
	public static String TitaniumUpdateDialog_SetPathLabel;
	public static String TitaniumUpdateDialog_SetPreferencePage;
	public static String TitaniumUpdateDialog_ViewDocsLabel;
	public static String TitaniumUpdateDialog_User;
	public static String TitaniumUpdateDialog_Password;
	public static String TitaniumUpdateDialog_SudoPasswordPromptMessage;
	public static String TitaniumUpdateDialog_SudoInvalidPasswordMessage;
	public static String TitaniumUpdateDialog_PasswordPage_Titile;
	public static String TitaniumUpdateDialog_SudoPasswordDescription;
	public static String TitaniumUpdatePage_Requires_NodeJS;
	/**
	 * NodeJSInstallPage passes this value to getWizard().getPage() as a page name, so it must
	 * equal the name the main update page was registered under.
	 */
	public static String TitaniumUpdateWizard_MainPage;
	public static String TitaniumUpdateWizard_NodeJsPage;
	public static String TitaniumUpdateWizard_PasswordPage;
}
