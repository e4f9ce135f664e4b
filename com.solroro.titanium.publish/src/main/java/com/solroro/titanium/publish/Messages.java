/*
 * Loads localized strings from the messages bundle into its public static fields when the class is
 * initialized; the private constructor stops instances from being created.
 */
package com.solroro.titanium.publish;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.solroro.titanium.publish.messages"; //$NON-NLS-1$

	public static String AbstractPublishType_Publish_issue_message;

	public static String PlatformType_androidType;
	public static String PlatformType_blackberryType;
	public static String PlatformType_iOSType;
	public static String PlatformType_mobilewebType;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
