package com.solroro.titanium.mobile.android.launching;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.android.launching.messages"; //$NON-NLS-1$
	public static String AndroidBaseLaunchConfigurationDelegate_NoAndroidSDK_0_Error;
	public static String AndroidBaseLaunchConfigurationDelegate_NoDefaultAndroidSDK_Error;
	public static String AndroidEmulatorLaunchConfigurationDelegate_EmulatorProcess_Label;
	public static String AndroidPackagerLaunchConfigurationDelegate_CreatingDistribution_Message;
	public static String AndroidPackagerLaunchConfigurationDelegate_Launch_Error;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
