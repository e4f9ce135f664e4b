/*
 * Localized labels for the Mobile Web preference group and its browser and preview server rows.
 * When the class loads, NLS fills each static field from the preferences messages bundle.
 */
package com.solroro.titanium.mobileweb.ui.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.ui.preferences.messages"; //$NON-NLS-1$

	public static String TitaniumPreferencePage_mobile_web_label;
	public static String TitaniumPreferencePage_preview_server_label;
	public static String TitaniumPreferencePage_web_browser_label;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
