/*
 * Holds the localized labels and messages for the Tizen SDK preference page. NLS fills each public
 * static field from the same-named key of the preferences messages bundle at class load.
 */
package com.solroro.titanium.tizen.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.solroro.titanium.tizen.ui.preferences.messages"; //$NON-NLS-1$

	public static String TizenSDKPreferencePage_certificate;
	public static String TizenSDKPreferencePage_General;
	public static String TizenSDKPreferencePage_InvalidKeystore;
	public static String TizenSDKPreferencePage_keystore;
	public static String TizenSDKPreferencePage_password;
	public static String TizenSDKPreferencePage_SDK_Location;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}

}
