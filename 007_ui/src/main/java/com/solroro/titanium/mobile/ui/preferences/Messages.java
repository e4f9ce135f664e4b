package com.solroro.titanium.mobile.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.preferences.messages"; //$NON-NLS-1$

	public static String TitaniumPreferencePage_bbMissingJavaHome;
	public static String TitaniumPreferencePage_bbNoJava6;
	public static String TitaniumPreferencePage_bbWrongUpdateVersion;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
