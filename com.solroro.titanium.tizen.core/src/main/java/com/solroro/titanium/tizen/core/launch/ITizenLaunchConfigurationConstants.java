package com.solroro.titanium.tizen.core.launch;

/**
 * Attribute keys and launch configuration type ids for Tizen launches. The packager code reads and
 * writes ATTR_DISTRIBUTE_PATH, and the type ids are passed to the launch manager for lookup.
 */
public interface ITizenLaunchConfigurationConstants
{
	/**
	 * A launch configuration attribute storing a Tizen SDK version.
	 */
	public static final String ATTR_SDK_VERSION = "sdk_version"; //$NON-NLS-1$
	
	
	/**
	 * A launch configuration type id for the Tizen emulator launcher.
	 */
	public static final String ID_TIZEN_EMULATOR_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.tizen.core.emulator.launchConfigurationType";
	
	/**
	 * A launch configuration type id for the Tizen device launcher.
	 */
	public static final String ID_TIZEN_DEVICE_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.tizen.core.device.launchConfigurationType";
	
	
	/**
	 * A launch configuration type id for the Tizen packager launcher.
	 */
	public static final String ID_TIZEN_PACKAGER_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.tizen.core.packager.launchConfigurationType";
	

	/**
	 * A launch configuration attribute storing the distribution path.
	 */
	public static final String ATTR_DISTRIBUTE_PATH = "tizen_distribute_path"; //$NON-NLS-1$
}
