/*
 * Holds the packaging page title. When the class loads, NLS assigns it from the wizard messages
 * bundle to the matching static field.
 */
package com.solroro.titanium.mobileweb.ui.module.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.ui.module.wizard.messages"; //$NON-NLS-1$

	public static String PackageMobileWebModulePage_PackageiOSModuleTitle;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
