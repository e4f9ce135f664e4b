/*
 * Loads this package's localized strings from a properties bundle into static fields when the
 * class is first initialized.
 */
package com.solroro.titanium.mobile.ui.portal.actionController;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages
 */
public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.portal.actionController.messages"; //$NON-NLS-1$

	/**
	 * Gets the bundle value whose key matches this field name.
	 */
	public static String MobileSDKActionController_installingMobileSDK;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
