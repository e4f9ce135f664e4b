/*
 * Localized texts of the launching code, which NLS loads from the messages bundle into the
 * same-named static fields when the class is first used.
 */
package com.solroro.titanium.mobile.launching;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.launching.messages"; //$NON-NLS-1$
	public static String LaunchConfigurationUtil_Launch_config_default_name;
	public static String IOSLaunchConfigurationUtil_applicationInstallerProcess;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
