/*
 * Binds the mobile UI's localized strings. NLS fills each public static field once, at class load,
 * from the messages bundle in this package, matching each field name to a key.
 */
package com.solroro.titanium.mobile.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.messages"; //$NON-NLS-1$

	public static String IOSDebugOnDeviceLaunchConfigurationDelegate_DebugIOSDeviceLaunchPromptDialog_msg;
	public static String IOSDebugOnDeviceLaunchConfigurationDelegate_DebugIOSDeviceLaunchPromptDialog_title;
	public static String MobileDiagnosticLog_build_number_label;
	public static String MobileDiagnosticLog_modulesAPI_label;
	public static String MobileDiagnosticLog_sdk_location_label;
	public static String MobileDiagnosticLog_sdk_timestamp_label;
	public static String MobileDiagnosticLog_sdk_version_label;
	public static String MobileUIPlugin_DefaultProjectTemplate_Description;
	public static String MobileUIPlugin_DefaultProjectTemplate_Name;
	public static String MobileUIPlugin_mobileUIInitializationJobName;
	public static String PackagingLaunchListenersJob_SuccessDialogMessage;
	public static String PackagingLaunchListenersJob_SuccessDialogTitle;
	public static String PackagingLaunchListenersJob_Title;
	/**
	 * These three are the label, button text and error of the package output-folder field. Since
	 * the field name is the key, renaming a field needs the same change in the properties file.
	 */
	public static String AbstractPackageConfigurationComponent_outputLocation;
	public static String AbstractPackageConfigurationComponent_browse;
	public static String AbstractPackageConfigurationComponent_invalidLocation;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
