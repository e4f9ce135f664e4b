package com.solroro.titanium.publish.launch;

/**
 * Publish Launch Configuration Constants
 */
public class PublishLaunchConfigurationConstants
{

	/**
	 * Unique identifier for the publish launch configuration type.
	 */
	public static final String PUBLISH_LAUNCH_CONFIGURATION_ID = "com.solroro.titanium.publish.launchConfigurationType"; //$NON-NLS-1$

	/**
	 * Launch configuration attribute key: Publish type [String].
	 */
	public static final String PUBLISH_TYPE_CONFIG_ATTR = "publishType"; //$NON-NLS-1$

}
