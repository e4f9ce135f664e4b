/*
 * Binds the localized launch-tab strings: the static initializer has NLS fill each public static
 * String field from the messages bundle, matching fields to bundle keys by name, so a renamed
 * field needs a matching key.
 */
package com.solroro.titanium.tizen.ui.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.tizen.ui.launch.messages"; //$NON-NLS-1$
	public static String TizenEmulatorLaunchConfigurationTab_Main;
	public static String TizenPackagerLaunchConfigurationTab_DefaultSDKNotFound;
	public static String TizenPackagerLaunchConfigurationTab_SDKVersionNotFound;
	public static String TizenPackagingComponent_LinkText;
	public static String TizenPackagingComponent_LinkTooltip;
	public static String TizenPackagingComponent_SetPreferencesPath;
	public static String TizenPackagingComponent_ConfigureKeystorePassword;
	public static String TizenPackagingComponent_ConfigureKeystoreLocation;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
