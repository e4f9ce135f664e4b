/*
 * Loads the localized platform display name into its static field from this package's messages
 * bundle when the class is first initialized.
 */
package com.solroro.titanium.mobileweb.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.core.internal.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	public static String MobileWebPlatform_Name;
}
