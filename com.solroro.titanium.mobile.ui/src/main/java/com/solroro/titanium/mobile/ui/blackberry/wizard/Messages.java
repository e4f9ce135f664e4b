/*
 * Holds the localized strings used by the BlackBerry wizard pages, configurators and related
 * components. When the class is first loaded, NLS fills each public static String field from the
 * properties bundle named by BUNDLE_NAME, matching keys to field names. The other classes then
 * read the fields directly, for example as page titles, descriptions, task names and status
 * messages.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Must match the package and base name of the properties file, because NLS locates the bundle
	 * by this name.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.blackberry.wizard.messages"; //$NON-NLS-1$

	/**
	 * Each field name must equal a key in the bundle; renaming a field without renaming its key
	 * breaks the lookup for that string.
	 */
	public static String BlackBerryDeviceComponent_debugTokenPath;
	public static String BlackBerryDeviceComponent_deviceIp;
	public static String BlackBerryDeviceComponent_devicePwd;
	public static String BlackBerryPackageConfigurator_creatingDistribution;
	public static String BlackBerryPackageConfigurator_launchConfigurationError;
	public static String BlackBerryPackagingPage_preferencesLink;
	public static String BlackBerryPackagingPage_changeDebugTokenLocationTooltip;
	public static String BlackBerryPackagingPage_distributionLocation;
	public static String BlackBerryPackagingPage_distributionTitle;
	public static String BlackBerryPackagingPage_distributionDescription;
	public static String BlackBerryPackagingPage_invalidDistributionLocation;
	public static String BlackBerryPackagingPage_missingKeystorePassword;
	public static String BlackBerryPackagingPage_keysHelp;
	public static String BlackBerryPackagingPage_missingBlackBerrySDK;
	public static String BlackBerryPackagingPage_missingDistributionLocation;
	public static String BlackBerryPackagingPage_missingKeysLocation;
	public static String BlackBerryPackagingPage_pageMessage;
	public static String BlackBerryPackagingPage_packagingTaskName;
	public static String BlackBerryPackagingPage_packagingError;
	public static String BlackBerryPackagingPage_No_SDK_Error;
	public static String BlackBerryInstallerPage_distributionDescription;
	public static String BlackBerryInstallerPage_distributionTitle;
	public static String BlackBerryInstallerPage_missingConfigurationsMessage;
	public static String BlackBerryInstallerPage_runOnDevice;
	public static String BlackBerryInstallerPage_runOnDeviceError;
	public static String BlackBerryInstallerPage_No_SDK_Error;
	public static String BlackBerryInstallerConfigurator_launchConfigurationError;
	public static String BlackBerryInstallerPage_invalidIP;
	public static String BlackBerryInstallerPage_invalidDebugTokenPath;
	public static String RunOnDeviceHandler_missingKeysDialogTitle;
	public static String RunOnDeviceHandler_missingKeysDialogText;
	/**
	 * Runs once when the class is loaded, so every message field is set before any wizard code
	 * reads it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private constructor, because the class only carries static fields and is never instantiated.
	 */
	private Messages()
	{
	}
}
