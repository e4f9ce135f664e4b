/*
 * Localized error strings for module download and deployment; NLS fills the public static fields
 * from the messages bundle when the class loads.
 */
package com.solroro.titanium.update.module;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.update.module.messages"; //$NON-NLS-1$

	public static String ModulesConfigurationProcessor_errorDeployingModule;

	public static String ModulesConfigurationProcessor_errorDowloadingModule;

	public static String TitaniumModuleUpdaterUtil_moduleAttachementExceptions;

	static
	{
		// initializes resource bundle for this application
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor: the class only carries static fields.
	 */
	private Messages()
	{
	}
}
