/*
 * Holds the mobile plug-in's localized strings: the static block has NLS assign each public static
 * String field the bundle entry whose key matches its name.
 */
package com.solroro.titanium.mobile;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.messages"; //$NON-NLS-1$
	public static String AndroidSDKLocator_missingNDKFile;
	/**
	 * Formatted by MessageFormat with one argument, the name of the folder holding the SDK's
	 * api.jsca.
	 */
	public static String ContentAssistMetadataUtils_DisplayName;
	public static String MobileUsageUtil_mobile_event_error;
	public static String SDKBuildPathContributor_ModulesEntryName;
	public static String TiMobileMetadataLoader_Load_TiMobile_Metadata;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
