/*
 * Holds the localized strings for the publish menu contribution and the register-target dialog.
 * The static block binds them to the keys of the same names in the bundle.
 */
package com.solroro.titanium.publish.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.publish.ui.messages"; //$NON-NLS-1$

	public static String PublishContributionItem_LearnMoreMenuItem;
	public static String PublishContributionItem_ManageMenuItem;
	public static String PublishContributionItem_ManageNamedMenuItem;
	public static String PublishContributionItem_PreferenceMenuItem;
	public static String PublishContributionItem_PublishMenuItem;
	public static String PublishContributionItem_PublishToMenuItem;
	
	public static String RegisterPublishTargetDialog_App_Store_Url_label;
	public static String RegisterPublishTargetDialog_Description;
	public static String RegisterPublishTargetDialog_Duplicate_target_error;
	public static String RegisterPublishTargetDialog_Error_App_Store;
	public static String RegisterPublishTargetDialog_Error_App_Store_Url;
	public static String RegisterPublishTargetDialog_Message;

	/**
	 * NLS gives each public static field the value whose key equals the field's name, so renaming
	 * a field without renaming its key breaks the lookup.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
