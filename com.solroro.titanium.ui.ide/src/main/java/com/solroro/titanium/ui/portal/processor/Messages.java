/*
 * Holds the localized strings for the module deployment dialog and its processor; the static
 * initializer fills each public static String field from the bundle key with the same name.
 */
package com.solroro.titanium.ui.portal.processor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.portal.processor.messages"; //$NON-NLS-1$

	public static String ModuleDistributionDialog_shellText;
	public static String ModuleDistributionDialog_title;
	public static String ModuleDeploymentDialog_LBL_InstallFromURL;
	public static String ModuleDeploymentDialog_ERR_InvalidURL;

	public static String ModulesConfigurationProcessor_errorDeployingModule;

	public static String ModulesConfigurationProcessor_malformedAttributes;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
