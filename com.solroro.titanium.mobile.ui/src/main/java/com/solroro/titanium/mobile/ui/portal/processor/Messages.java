/*
 * Loads this package's localized strings from a properties bundle into static fields when the
 * class is first initialized; each field gets the bundle value whose key equals the field name.
 */
package com.solroro.titanium.mobile.ui.portal.processor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{

	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.portal.processor.messages"; //$NON-NLS-1$

	/**
	 * Field names must match the bundle's keys exactly, so renaming a field also means renaming
	 * its key in the bundle.
	 */
	public static String MobileSDKConfigurationProcessor_androidInstallerOptionsJobName;
	public static String MobileSDKConfigurationProcessor_copyingAndroidFiles;
	public static String MobileSDKConfigurationProcessor_detectedExistingAndroid;
	public static String MobileSDKConfigurationProcessor_errorLoadingAndroidSDKPath;
	public static String MobileSDKConfigurationProcessor_errorUpdatingAndroid;
	public static String MobileSDKConfigurationProcessor_failedToUpdate;
	public static String MobileSDKConfigurationProcessor_installationSupportsAndroidOnly;
	public static String MobileSDKConfigurationProcessor_installingAndroidMessage;
	public static String MobileSDKConfigurationProcessor_installingAndroidSDK;
	public static String MobileSDKConfigurationProcessor_missingSDKIdentifier;
	public static String MobileSDKConfigurationProcessor_noUpdateRequired;
	public static String MobileSDKConfigurationProcessor_unsupportedFileExtension;
	public static String MobileSDKConfigurationProcessor_updaterMessage;
	public static String MobileSDKConfigurationProcessor_updaterTitle;
	public static String MobileSDKConfigurationProcessor_updatingAndroid;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class as a holder of static fields only, so it is never
	 * instantiated.
	 */
	private Messages()
	{
	}
}
