/*
 * At class load, fills each public static String field from the same-named key of this package's
 * messages bundle; its only constructor is private.
 */
package com.solroro.titanium.mobileweb.core.cli.legacy;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.core.cli.legacy.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

	public static String NodeTitaniumSDKCommandsHandler_noCLIPathError;

	public static String NodeTitaniumSDKCommandsHandler_mobileWebBuild;
}
