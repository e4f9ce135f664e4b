/*
 * Holds the localized texts for this package. The fields are filled from a resource bundle by NLS
 * when the class is first loaded.
 */
package com.solroro.titanium.mobile.cli;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static field is matched by its exact name to a key in the bundle. Renaming a field
 * without renaming its key leaves that field without its text.
 */
public class Messages extends NLS {
	/**
	 * This is the base name of the properties files for this package, given in dotted form.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.cli.messages"; //$NON-NLS-1$
	public static String IOSDeviceLaunchConfigurationDelegate_Task_WaitingForApp;
	public static String IOSInstallerLaunchConfigurationDelegate_ERR_NotMatchMininumSDK;
	public static String IOSInstallerLaunchConfigurationDelegate_InstallerLaunchFailed_Error;
	public static String IOSInstallerLaunchConfigurationDelegate_LaunchProcess_Label;
	public static String IOSLegacyCommandsHelper_errorCopyingApp;
	public static String IOSLegacyCommandsHelper_errorCopyingIpa;
	public static String IOSPackagerLaunchConfigurationDelegate_PackagerLaunchFailed_Error;
	public static String IOSSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message;
	public static String IOSSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message;
	public static String IOSSimulatorLaunchConfigurationDelegate_DebugTarget_Label;
	public static String IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulator_Message;
	public static String IOSSimulatorLaunchConfigurationDelegate_SocketAllocation_Error;
	public static String IOSSimulatorLaunchConfigurationDelegate_LocalAddress_Error;
	public static String IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulatorFailed_Error;
	public static String IOSSimulatorLaunchConfigurationDelegate_SimulatorProcess_Label;
	public static String IOSSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error;
	public static String IOSSimulatorLaunchConfigurationDelegate_NoDefaultSDK_Error;
	public static String IOSSimulatorLaunchConfigurationDelegate_NoSDK_Error;
	public static String LegacyTitaniumSDKCommandsHandler_cleanFailedNullProject;
	public static String LegacyTitaniumSDKCommandsHandler_cleanProjectTask;
	public static String LegacyTitaniumSDKCommandsHandler_errorCleaningProject;
	public static String LegacyTitaniumSDKCommandsHandler_errorInManualClean;
	public static String LegacyTitaniumSDKCommandsHandler_errorUpdatingProject;
	public static String LegacyTitaniumSDKCommandsHandler_iosAppInstallFailed;
	public static String LegacyTitaniumSDKCommandsHandler_missingSDKPath;
	public static String LegacyTitaniumSDKCommandsHandler_socketAllocationError;
	public static String NodeTitaniumSDKCommandsHandler_iOSBuildAndDeploy;
	public static String NodeTitaniumSDKCommandsHandler_mobileWebBuild;
	public static String NullCommandSDKHandler_unsupportedSDKCommandHandler;
	/**
	 * This text is passed to MessageFormat with the installer's first stderr line as argument {0}.
	 * The NoSDK_Error text receives the requested SDK version the same way.
	 */
	public static String IOSCommandsHelper_FailedInstallError;
	public static String IOSCommandsHelper_InitializingProfiler_Message;
	public static String IOSCommandsHelper_ProfilerConnectionFailed_Error;
	public static String IOSCommandsHelper_ProfileTarget_Label;
	public static String IOSCommandsHelper_WaitingProfiler_Message;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops the class from being instantiated, so it is only used through
	 * its static fields.
	 */
	private Messages() {
	}
}
