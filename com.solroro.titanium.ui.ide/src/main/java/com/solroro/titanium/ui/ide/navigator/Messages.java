/*
 * Loads the navigator's tooltip strings: NLS fills each public static field from the bundle below,
 * matching each field to a key of the same name.
 */
package com.solroro.titanium.ui.ide.navigator;

import org.eclipse.osgi.util.NLS;

class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.ide.navigator.messages"; //$NON-NLS-1$

	public static String DebugActionProvider_TTP_Debug;
	public static String LaunchActionProvider_TTP_Launch;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
