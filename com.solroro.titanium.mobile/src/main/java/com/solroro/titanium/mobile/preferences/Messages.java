/*
 * Supplies the localized labels for the iOS display modes; on class load NLS fills each public
 * static field from the bundle entry with the same key.
 */
package com.solroro.titanium.mobile.preferences;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.preferences.messages"; //$NON-NLS-1$

	public static String IOSDisplayType_NonRetina;
	public static String IOSDisplayType_Retina;
	public static String IOSDisplayType_RetinaTall;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
