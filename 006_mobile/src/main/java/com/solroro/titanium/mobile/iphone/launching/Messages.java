package com.solroro.titanium.mobile.iphone.launching;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.iphone.launching.messages"; //$NON-NLS-1$
	public static String BaseIOSLaunchConfigurationTab_IOS_Launch_Configuration_Tab_Name;
	public static String IOSPackagerLaunchConfigurationDelegate_PackagerProcess_Label;
	public static String PublishLaunchConfigurationDelegate_Package_Generic_error;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
