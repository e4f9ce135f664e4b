/*
 * Holds the localized strings shown by the Node.ACS action handlers in this package. Each public
 * static String field is filled once, when the class is first loaded, from the properties bundle
 * named by BUNDLE_NAME, by matching the field name to a property key. Handlers read the fields
 * directly and pass them to dialogs, job names and MessageFormat patterns, so the placeholders in
 * a pattern string must match the arguments the handler supplies.
 */
package com.solroro.titanium.acs.internal.ui.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file, which must stay in step with the package and file name or
	 * the fields are left without their texts.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.acs.internal.ui.actions.messages"; //$NON-NLS-1$

	/**
	 * Field names are the property keys, so renaming a field needs the same rename in the
	 * properties file.
	 */
	public static String ACSImportHandler_DialogMsg;
	public static String ACSImportHandler_DialogTitle;
	public static String ACSImportHandler_RebuildJobName;
	public static String ACSImportHandler_Service_Reference_Display_lbl;
	public static String ACSImportHandler_Service_Reference_lbl;
	public static String ACSImportHandler_Service_Reference_Save_msg;
	public static String ACSImportHandler_Service_Reference_Save_title;
	public static String ACSNewServiceHandler_MethodDialog_DefaultValue;
	public static String ACSNewServiceHandler_MethodDialog_Description;
	public static String ACSNewServiceHandler_MethodDialog_Title;
	public static String ACSNewServiceHandler_ErrorDialogDescription;
	public static String ACSNewServiceHandler_ErrorDialogTitle;
	public static String NodeACSNewServiceHandler_Confirm_Message;
	public static String NodeACSNewServiceHandler_Confirm_Title;
	public static String NodeACSNewServiceHandler_ServiceDialog_Description;
	public static String NodeACSNewServiceHandler_ServiceDialog_Title;
	public static String NodeACSRemoveHandler_ConfirmMsg;
	public static String NodeACSRemoveHandler_ConfirmTitle;
	public static String NodeACSRemoveHandler_ErrorMessage;
	public static String NodeACSRemoveHandler_ErrorTitle;
	public static String NodeACSSetCNameHandler_ERR_ProtocolPrefix;
	public static String NodeACSSetCNameHandler_ERR_SameInput;
	public static String NodeACSSetCNameHandler_ERR_Title;
	public static String NodeACSSetCNameHandler_Message;
	public static String NodeACSSetCNameHandler_Success_Message;
	public static String NodeACSSetCNameHandler_Success_Title;
	public static String NodeACSSetCNameHandler_Title;
	public static String UnpublishServiceContributionItem_Failure_Title;
	public static String UnpublishServiceContributionItem_Job_Title;
	public static String UnpublishServiceContributionItem_Success_Message;
	public static String UnpublishServiceContributionItem_Success_Title;


	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
