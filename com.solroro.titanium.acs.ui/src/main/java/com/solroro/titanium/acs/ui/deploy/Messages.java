/*
 * Binds each public static String field below to the same-named key in the deploy package's
 * messages bundle through NLS, so the deploy provider's jobs and dialogs can show localized
 * titles, prompts and errors; the fields are filled once, when the class is first loaded, and the
 * private constructor keeps it from being instantiated.
 */
package com.solroro.titanium.acs.ui.deploy;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.acs.ui.deploy.messages"; //$NON-NLS-1$

	public static String ACCSDeployProvider_App_Publish_Error;
	public static String ACCSDeployProvider_App_Publish_msg;
	public static String ACCSDeployProvider_App_Publish_Title;
	public static String ACCSDeployProvider_JobTitle;
	public static String ACCSDeployProvider_LBL_DoNotAskAgain;
	public static String ACCSDeployProvider_Overwrite;
	public static String ACCSDeployProvider_OverwriteJob_Title;
	public static String ACCSDeployProvider_Unknown_error;
	public static String ACCSDeployProvider_Update;
	public static String ACCSDeployProvider_VersionExists_Message;
	public static String ACCSDeployProvider_VersionExists_Title;
	public static String NodeACSDeployProvider_CreateApp_Message;
	public static String NodeACSDeployProvider_CreateApp_Title;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
