/*
 * Localized label for the custom SDK install job; NLS fills the static field from the bundle when
 * the class loads.
 */
package com.solroro.titanium.update.portal.actionController;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.update.portal.actionController.messages"; //$NON-NLS-1$

	public static String TitaniumUpdaterActionController_Install_SDK_from_URL_Task_Label;

	static
	{
		// initializes resource bundle for this application
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
