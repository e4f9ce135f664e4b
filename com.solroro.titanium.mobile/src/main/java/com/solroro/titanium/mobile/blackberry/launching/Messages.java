/*
 * Holds the localized strings of the BlackBerry launching code as public static fields that the
 * Eclipse NLS mechanism fills when the class is first loaded. Callers read a field directly; for
 * example, the packager delegate uses
 * Messages.BlackBerryPackagerLaunchConfigurationDelegate_distributionJobName as its job name.
 */
package com.solroro.titanium.mobile.blackberry.launching;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for internationalization
 */
public class Messages extends NLS
{

	/**
	 * Base name of the properties bundle; it must match where the bundle sits in the plugin, or
	 * the fields get no real text.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.blackberry.launching.messages";

	/**
	 * Each field name is its lookup key in the bundle, so renaming a field means renaming the key
	 * too; a field with no matching key gets a placeholder message from NLS rather than its text.
	 */
	public static String BlackBerryEmulatorLaunchConfigurationDelegate_simulatorProcessFailure;

	public static String BlackBerryEmulatorLaunchConfigurationDelegate_simulatorProcessName;

	public static String BlackBerryEmulatorLaunchConfigurationDelegate_launchingSimulator;

	public static String BlackBerryInstallerLaunchConfigurationDelegate_installerFailure;

	public static String BlackBerryInstallerLaunchConfigurationDelegate_installingAppTaskName;

	public static String BlackBerryLaunchConfigurationUtil_appInstaller;
	public static String BlackBerryLaunchConfigurationUtil_appInstallerLaunch;
	public static String BlackBerryLaunchConfigurationUtil_defaultSDKNotFound;
	public static String BlackBerryLaunchConfigurationUtil_sdkNotFound;

	public static String BlackBerryPackagerLaunchConfigurationDelegate_blackBerryDistributionTaskName;
	public static String BlackBerryPackagerLaunchConfigurationDelegate_blackBerryPackagerProcessName;
	public static String BlackBerryPackagerLaunchConfigurationDelegate_distributionJobName;
	public static String BlackBerryPackagerLaunchConfigurationDelegate_faildPackagingBlackBerry;
	public static String BlackBerryPackagerLaunchConfigurationDelegate_missingKeystorePassword;

	public static String BlackBerryProcess_errorTerminatingSimulator;

	public static String BlackberrySimulatorLaunchConfigurationDelegate_activeEmulatorIsTerminatingError;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_appInstaller;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_appInstallFailure;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_DebugTarget_Label;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_InitializingDebugger_Message;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_launchingSimulator;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_LocalAddress_Error;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_SocketAllocation_Error;
	public static String BlackberrySimulatorLaunchConfigurationDelegate_WaitingDebugger_Message;
	
	public static String BlackBerryPackagerLaunchConfigurationDelegate_PackagerProcess_Label;
	
	/**
	 * Runs once on class load, so every field is set before any caller can read it.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only carries static fields and is never instantiated.
	 */
	private Messages()
	{
	}

}
