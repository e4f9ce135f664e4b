/*
 * Holds the localized strings for the SDK install wizard and page. The static block fills each
 * public static String field from the messages bundle by matching property keys to field names.
 */
package com.solroro.titanium.update.ui.wizard;

import org.eclipse.osgi.util.NLS;

/**
 * Internationalized JFace wizard messages.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as messages.properties in this package plus any
	 * locale variants.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.update.ui.wizard.messages"; //$NON-NLS-1$

	public static String InstallTitaniumSDKPage_ERR_EmptyURL;
	public static String InstallTitaniumSDKPage_invalid_url;
	public static String InstallTitaniumSDKPage_page_description;
	public static String InstallTitaniumSDKPage_title;
	public static String InstallTitaniumSDKPage_url_label;

	public static String InstallTitaniumSDKWizard_install_sdk_title;
	public static String InstallTitaniumSDKWizard_WindowTitle;

	public static String InstallTitaniumSDKPage_LBL_DefaultStreamText;

	public static String InstallTitaniumSDKPage_LBL_InstallFromStream;

	public static String InstallTitaniumSDKPage_AlreadyInstalled;
	public static String InstallTitaniumSDKPage_AlreadyInstalledMsg;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Only static fields are used, so no instances are made.
	 */
	private Messages() {
	}
}
