/*
 * Holds the localized user-facing strings of the MobileWeb launch code as public static String
 * fields, which Eclipse's NLS support fills from a properties bundle when the class is first
 * loaded; callers read a field directly and format it where the text has placeholders.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	/**
	 * Base name of the properties bundle; each key in it must match a field name below exactly, or
	 * that field gets no translated text.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.ui.launch.messages"; //$NON-NLS-1$

	// MobileWeb Package
	public static String MobileWebPackagerUtil_Build_task_name;
	public static String MobileWebPackagerUtil_Copy_Build_Task_Name;
	public static String MobileWebPackagerUtil_error_writing_to_directory;
	public static String MobileWebPackagerUtil_error_creating_directory;

	// MobileWeb Preview
	public static String MobileWebLaunchConfigurationDelegate_Default_Server_Name;
	public static String MobileWebLaunchConfigurationDelegate_debugging_not_supported;
	public static String MobileWebLaunchConfigurationDelegate_failed_generating_mobile_web_app;
	public static String MobileWebLaunchConfigurationDelegate_internal_server_not_found;
	public static String MobileWebLaunchConfigurationDelegate_launching_browser_title;
	public static String MobileWebLaunchConfigurationDelegate_launch_process_error;
	public static String MobileWebLaunchConfigurationDelegate_malformed_server_url;
	public static String MobileWebLaunchConfigurationDelegate_mobile_web_preview_label;
	public static String MobileWebLaunchConfigurationDelegate_url_not_defined;
	public static String MobileWebLaunchConfigurationDelegate_web_browser_does_not_exist;

	// MobileWeb Emulator
	public static String MobileWebEmulatorLaunchConfigurationDelagate_browser_launcher_title;
	public static String MobileWebEmulatorLaunchConfigurationDelagate_launching_emulator_label;
	public static String MobileWebEmulatorLaunchConfigurationDelagate_openPageInEmulatorBrowserJob;

	/**
	 * Runs once at class load, so every field is filled before any caller first reads it.
	 */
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
