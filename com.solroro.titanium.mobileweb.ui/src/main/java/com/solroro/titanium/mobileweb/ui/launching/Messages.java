/*
 * Holds the externalized label strings for the Mobile Web launch tabs; NLS assigns each public
 * static String field the bundle value whose key equals the field name.
 */
package com.solroro.titanium.mobileweb.ui.launching;

import org.eclipse.osgi.util.NLS;

/**
 * Messages class to fetch externalized text.
 */
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.ui.launching.messages"; //$NON-NLS-1$

	public static String MobileWebPreviewLaunchConfigurationTab_general_group_title;
	public static String MobileWebPreviewLaunchConfigurationTab_main_name;
	public static String MobileWebPreviewLaunchConfigurationTab_executable_files_label;
	public static String MobileWebPreviewLaunchConfigurationTab_web_browser_label;
	public static String MobileWebPreviewLaunchConfigurationTab_preview_server_label;

	/**
	 * Runs once when the class loads, so every field is filled before any tab reads it.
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
