/*
 * Holds the localized strings for Tizen SDK location errors and emulator-query errors. NLS fills
 * them from the messages bundle when the class is first loaded.
 */
package com.solroro.titanium.tizen.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.solroro.titanium.tizen.core.messages"; //$NON-NLS-1$
	/**
	 * NLS assigns each public static field by name, so every field name here must match a key in
	 * the bundle.
	 */
	public static String TizenSDKLocator_Empty_SDK_Root;
	public static String TizenSDKLocator_SDK_Invalid_Directory;
	public static String TizenSDKLocator_SDK_Invalid_Path;
	public static String TizenEmulatorInstancesLocator_Error_Query_Emulator;
	public static String TizenEmulatorInstancesLocator_No_Emulator_Instances;
	public static String TizenEmulatorInstancesLocator_Not_Installed;
	public static String TizenEmulatorInstancesLocator_Unexpected_Error;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor means the class is used only through its static fields.
	 */
	private Messages() {
		// do nothing
	}

}
