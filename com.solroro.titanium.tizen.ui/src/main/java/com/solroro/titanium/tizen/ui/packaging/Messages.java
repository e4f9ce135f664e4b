/*
 * Holds the localized strings for the packaging wizard, page and configurator as public static
 * fields, which NLS fills from the packaging messages bundle when the class loads.
 */
package com.solroro.titanium.tizen.ui.packaging;

import org.eclipse.osgi.util.NLS;

/**
 * Message constants for the Tizen packaging UI
 * 
 */
public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.solroro.titanium.tizen.ui.packaging.messages"; //$NON-NLS-1$

	public static String TizenPackageConfigurator_launchConfigurationError;
	public static String TizenPackagingPage_distributionTitle;
	public static String TizenPackagingPage_distributionDescription;
	public static String TizenPackagingPage_invalidDistributionLocation;
	public static String TizenPackagingPage_packagingTaskName;
	public static String TizenPackagingPage_packagingError;
	public static String TizenPackagingPage_No_SDK_Error;
	
	/**
	 * Runs once at class load and matches each field by name to a bundle key, so a renamed field
	 * needs its key renamed too.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}

}
