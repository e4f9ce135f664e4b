/*
 * Localized title and message for the prompt shown when a Node.ACS project is deleted, loaded by
 * NLS into the fields with matching names.
 */
package com.solroro.titanium.acs.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.acs.ui.messages"; //$NON-NLS-1$

	public static String ACSUIPlugin_Remove_Message;
	public static String ACSUIPlugin_Remove_Title;
	
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
