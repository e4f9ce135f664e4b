/*
 * Holds the module wizard's localized strings. On class load, NLS fills each public static String
 * field from the key of the same name in the bundle below, and the private constructor keeps the
 * class static-only.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.module.wizard.messages"; //$NON-NLS-1$

	public static String AbstractModulePackagingPage_OutputLocation;
	public static String AbstractModulePackagingPage_TitaniumSDK;
	public static String AbstractModulePackagingPage_MobileApp;
	public static String AbstractModulePackagingPage_directoryLabel;
	public static String AbstractModulePackagingPage_missingDirectoryPathError;
	public static String AbstractModulePackagingPage_pathDoesNotExistError;
	public static String GenericMobileModulePackagingControl_summary;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
