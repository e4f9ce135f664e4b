/*
 * Localized widget strings. The static block fills each public static String field from the
 * messages bundle, matching field names to keys.
 */
package com.solroro.titanium.ui.widget;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.solroro.titanium.ui.widget.messages"; //$NON-NLS-1$
	public static String StepsDialog_close;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
