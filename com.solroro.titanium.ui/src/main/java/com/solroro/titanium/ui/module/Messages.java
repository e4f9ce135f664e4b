/*
 * Holds the strings for the module overwrite question, which NLS fills by field name from the
 * bundle's properties when the class loads.
 */
package com.solroro.titanium.ui.module;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.module.messages"; //$NON-NLS-1$

	public static String TitaniumModuleOverwriteHandler_title;
	public static String TitaniumModuleOverwriteHandler_message;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
