/*
 * Binds the public static String fields to localized texts from this package's messages bundle
 * through Eclipse NLS. When the class loads, each field receives the entry whose key matches the
 * field's name.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * The bundle base name, given without the properties file suffix.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.blackberry.launch.messages"; //$NON-NLS-1$
	public static String BlackberrySimulatorLaunchShortcut_configureSimulatorIpMessage;
	public static String BlackberrySimulatorLaunchShortcut_missingConfigurationsTitle;
	public static String BlackberryDeviceLaunchShortcut_missingConfigurationsMessage;
	public static String BlackberryDeviceLaunchShortcut_missingConfigurationsTitle;
	public static String BlackberryDeviceLaunchShortcut_missingNDKMessage;
	public static String BlackberryDeviceLaunchShortcut_missingNDKTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
