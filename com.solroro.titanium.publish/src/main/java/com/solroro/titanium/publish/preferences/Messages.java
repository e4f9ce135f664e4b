/*
 * Holds the localized strings for the publish target preference page; the static block binds each
 * public static String field to the bundle key of the same name.
 */
package com.solroro.titanium.publish.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.publish.preferences.messages"; //$NON-NLS-1$

	public static String AbstractPublishTargetPreferencePage_Delete_Message;
	public static String AbstractPublishTargetPreferencePage_Delete_Title;
	public static String AbstractPublishTargetPreferencePage_ManageStore;
	

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
