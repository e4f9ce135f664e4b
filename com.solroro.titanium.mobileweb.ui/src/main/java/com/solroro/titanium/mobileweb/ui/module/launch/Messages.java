/*
 * Holds the localized strings for the Mobile Web module packager launch. When the class first
 * loads, NLS copies each value from the launch messages bundle into the public static field whose
 * name matches its key.
 */
package com.solroro.titanium.mobileweb.ui.module.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.ui.module.launch.messages"; //$NON-NLS-1$

	public static String MobileWebModulePackageLaunchConfigurationDelegate_Process_Label;
	public static String MobileWebModulePackageLaunchConfigurationDelegate_Launching_Message;
	public static String MobileWebModulePackageLaunchConfigurationDelegate_modulesProblem;
	public static String MobileWebModulePackageLaunchConfigurationDelegate_Launching_Error;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
