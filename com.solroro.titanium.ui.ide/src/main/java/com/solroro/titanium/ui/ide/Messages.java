/*
 * Holds the two localized strings for the subscription information dialog, filled from the ui.ide
 * messages bundle when the class is first used.
 */
package com.solroro.titanium.ui.ide;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.ide.messages"; //$NON-NLS-1$

	public static String SubscriptionStatusHandler_DialogMessage;
	public static String SubscriptionStatusHandler_DialogTitle;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
