/*
 * Holds the localized texts of the iOS launching and packaging code. When the class loads, NLS
 * fills each public static String field with the value of the same-named key from the properties
 * bundle that BUNDLE_NAME names.
 */
package com.solroro.titanium.mobile.iphone.launching;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.iphone.launching.messages"; //$NON-NLS-1$
	public static String BaseIOSLaunchConfigurationTab_IOS_Launch_Configuration_Tab_Name;
	public static String IOSPackagerLaunchConfigurationDelegate_PackagerProcess_Label;
	public static String PublishLaunchConfigurationDelegate_Package_Generic_error;
	public static String IOSPackagerLaunchConfigurationDelegate_CreatingDistribution_Message;
	public static String IOSPackagerLaunchConfigurationDelegate_adHocDistSuccessMessage;
	public static String IOSPackagerLaunchConfigurationDelegate_adhoc_successful_msg;
	public static String IOSPackagerLaunchConfigurationDelegate_adhoc_successful_title;
	public static String IOSPackagerLaunchConfigurationDelegate_copy_error_title;
	public static String IOSPackagerLaunchConfigurationDelegate_iTunesDistSuccessMessage;
	public static String IOSPackagerLaunchConfigurationDelegate_iosDistibutionJobName;
	public static String IOSPackagerLaunchConfigurationDelegate_successToastTitle;

	/**
	 * Runs once, when the class is first used, so every field is set before any code reads it.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, as the class holds only static texts.
	 */
	private Messages()
	{
	}
}
