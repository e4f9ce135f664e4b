package com.solroro.titanium.mobile.blackberry.launching;

/**
 * Keys for attributes stored in BlackBerry launch configurations; the packager reads
 * ATTR_DISTRIBUTE_PATH with an empty-string default.
 */
public interface IBlackberryLaunchConfigurationConstants {

    /** The ID of the BlackBerry Installer launch configuration type */
    String ID_BLACKBERRY_INSTALLER_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.blackberry.installer.launchConfigurationType"; //$NON-NLS-1$

    /** The ID of the BlackBerry Packager launch configuration type */
    String ID_BLACKBERRY_PACKAGER_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.blackberry.packager.launchConfigurationType"; //$NON-NLS-1$

    /**
     * These values are the keys saved with launch configurations, so changing one leaves existing
     * saved settings unread.
     */
    String ATTR_SDK_VERSION = "sdk_version"; //$NON-NLS-1$
    String ATTR_NDK_PATH = "blackberry_ndk_path"; //$NON-NLS-1$
    String ATTR_DEBUG_TOKEN_PATH = "blackberry_debug_token"; //$NON-NLS-1$
    String ATTR_DISTRIBUTE_PATH = "blackberry_distribute_path"; //$NON-NLS-1$
    String ATTR_DEVICE_IP = "blackberry_device_ip"; //$NON-NLS-1$
    String ATTR_SIMULATOR_IP = "blackberry_simulator_ip"; //$NON-NLS-1$
    String ATTR_DEVICE_PASSWORD = "blackberry_device_password"; //$NON-NLS-1$

    /** The attribute key for the signing, keystore password */
    String ATTR_KEYSTORE_PASSWORD = "blackberry_keystore_password"; //$NON-NLS-1$

}
