/*
 * Holds the localized strings for module packaging. When the class first loads, the static block
 * calls NLS.initializeMessages, which fills each public static String field from the bundle key
 * with the same name. Fields are matched to keys by name, so renaming a field requires renaming
 * its key in the properties file, or the field receives NLS's missing-message text. Several values
 * are MessageFormat patterns, and their placeholders have to match the arguments the callers pass.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the messages properties bundle in this package; locale-specific variants are
	 * resolved from it.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.module.launch.messages"; //$NON-NLS-1$

	/**
	 * Private because all access goes through the static fields.
	 */
	private Messages() {
	}

	public static String IOSModulePackageLaunchConfigurationDelegate_Process_Label;
	public static String ModulePackageLaunchConfigurationDelegate_Launching_Error;
	public static String IOSModulePackageLaunchConfigurationDelegate_Launching_Message;
	public static String ModulePackageLaunchConfigurationDelegate_modulesProblem;
	public static String AndroidModulePackageLaunchConfigurationDelegate_distributingModuleMessage;
	public static String AndroidModulePackageLaunchConfigurationDelegate_distributingModuleTaskName;
	public static String AndroidModulePackageLaunchConfigurationDelegate_executingBuildTask;
	public static String AndroidModulePackageLaunchConfigurationDelegate_Launching_Message;
	public static String AndroidModulePackageLaunchConfigurationDelegate_Process_Label;
	public static String AndroidModulePackageLaunchConfigurationDelegate_Launching_Error;
	public static String AndroidModulePackageLaunchConfigurationDelegate_missingBuildFileDetails;
	public static String AndroidModulePackageLaunchConfigurationDelegate_missingBuildFileMessage;
	public static String AndroidModulePackageLaunchConfigurationDelegate_modulesProblem;
	public static String AndroidModulePackageLaunchConfigurationDelegate_packagingCompletedMessage;
	public static String AndroidModulePackageLaunchConfigurationDelegate_packagingJobName;
	public static String AndroidModulePackageLaunchConfigurationDelegate_packagingProcessName;
	public static String AndroidModulePackageLaunchConfigurationDelegate_preExecutingMessage;
	public static String AndroidModulePackageLaunchConfigurationDelegate_spaceInPathDetails;
	public static String AndroidModulePackageLaunchConfigurationDelegate_spaceInPathMessage;
	public static String AndroidModulePackageLaunchConfigurationDelegate_commandLineToolsComment;
	/**
	 * Question text that verifySavedTiapp passes when tiapp.xml has unsaved changes.
	 */
	public static String ModulePackagerUIUtil_dirtyTiappSaveQuestion;
	/**
	 * Pattern with the project name as {0}; the result is used as the general attach error.
	 */
	public static String ModulePackagerUtil_errorAttachingModule;
	public static String ModulePackagerUtil_errorProcessingModule;
	public static String ModulePackagerUtil_errorProcessingTiapp;
	/**
	 * Pattern that receives the general attach error as {0}.
	 */
	public static String ModulePackagerUtil_errorProjectNotAccessible;
	public static String ModulePackagerUtil_errorTiappContainsErrors;
	/**
	 * SDK pattern takes the project name; the project pattern below takes the project name, the
	 * studio prefix and the destination path; the location pattern takes the project name and the
	 * full zip path.
	 */
	public static String ModulePackageLaunchConfigurationDelegate_completion_Titanium_SDK_Message;
	public static String ModulePackageLaunchConfigurationDelegate_completion_Titanium_Project_Message;
	public static String ModulePackageLaunchConfigurationDelegate_completion_Location_Message;
	public static String ModulePackageLaunchConfigurationDelegate_completion_Title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
