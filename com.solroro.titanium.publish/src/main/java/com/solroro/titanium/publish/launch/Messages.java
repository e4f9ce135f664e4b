/*
 * Holds the localized strings shown by the publish launch delegate, as public static fields that
 * the static initializer fills from a resource bundle through the Eclipse NLS mechanism, matching
 * each field to the bundle key of the same name.
 */
package com.solroro.titanium.publish.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle in this package; renaming a field without renaming its
	 * key here breaks the lookup for that string.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.publish.launch.messages"; //$NON-NLS-1$

	public static String PublishLaunchConfigurationDelegate_NoCommandHandlerError_msg;

	public static String PublishLaunchConfigurationDelegate_Task_Build_Project;

	public static String PublishLaunchConfigurationDelegate_Task_Publish_project;

	public static String PublishLaunchConfigurationDelegate_Package_Generic_error;

	public static String PublishLaunchConfigurationDelegate_Android_package_error;

	public static String PublishLaunchConfigurationDelegate_PackageCanceled_msg;

	public static String IOSPackagerLaunchConfigurationDelegate_PackagerProcess_Label;

	public static String PublishLaunchConfigurationDelegate_Publish_error;

	public static String PublishLaunchConfigurationDelegate_Publish_successful_message;

	public static String PublishLaunchConfigurationDelegate_Publish_successful_title;

	public static String PublishLaunchConfigurationDelegate_Publish_error_title;

	public static String PublishLaunchConfigurationDelegate_Publish_error_message;

	/**
	 * Runs once when the class loads, so the fields are filled before any caller can read them.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; callers read only the static fields.
	 */
	private Messages()
	{
	}
}
