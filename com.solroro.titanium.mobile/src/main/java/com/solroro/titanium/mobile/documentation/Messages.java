/*
 * Exposes localized strings as static fields, which NLS fills at class load from the bundle named
 * by BUNDLE_NAME, matching each field to the key with the same name.
 */
package com.solroro.titanium.mobile.documentation;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.documentation.messages"; //$NON-NLS-1$
	public static String SimpleToc_TitaniumMobileSDK;
	public static String SimpleToc_TitaniumMobileSDKs;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
