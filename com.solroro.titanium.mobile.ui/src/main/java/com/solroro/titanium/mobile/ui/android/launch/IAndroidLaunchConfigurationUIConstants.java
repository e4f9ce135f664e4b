/*
 * Declares the string ids of the Android launch configuration types, which the launch manager uses
 * to look the types up. There is one id each for simulator, emulator, run installer, debug
 * installer, app packager and module packager.
 */
package com.solroro.titanium.mobile.ui.android.launch;

public interface IAndroidLaunchConfigurationUIConstants
{
	/** launch configuration ids */
	String ID_ANDROID_SIMULATOR_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.ui.android.simulator.launchConfigurationType"; //$NON-NLS-1$
	String ID_ANDROID_EMULATOR_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.ui.android.emulator.launchConfigurationType"; //$NON-NLS-1$
	/**
	 * Run and debug installers are separate types, and createInstallerLaunchConfiguration picks
	 * one of them from the launch mode.
	 */
	String ID_ANDROID_INSTALLER_RUN_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.ui.android.installer.launchConfigurationType"; //$NON-NLS-1$
	String ID_ANDROID_INSTALLER_DEBUG_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.ui.android.device.debugger.launchConfigurationType"; //$NON-NLS-1$
	String ID_ANDROID_PACKAGER_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.ui.android.packager.launchConfigurationType"; //$NON-NLS-1$
	String ID_ANDROID_MODULE_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.ui.android.module.packager.launchConfigurationType"; //$NON-NLS-1$
}
