package com.solroro.titanium.mobileweb.ui.launch;

/**
 * Launch configuration type ids and attribute keys shared by the MobileWeb delegates and
 * shortcuts. The preview server attribute stores a server name; an empty or unknown name makes the
 * emulator delegate use the built-in web server.
 */
public interface IMobileWebLaunchConfigurationUIConstants
{

	/**
	 * The launch configuration type id for the MobileWeb Preview launch type
	 */
	String ID_MOBILEWEB_INSTALLER_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobileweb.ui.preview.launchConfigurationType"; //$NON-NLS-1$

	/**
	 * Launch configuration type id for the MobileWeb Package launch type
	 */
	String ID_MOBILEWEB_PACKAGER_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobileweb.ui.packager.launchConfigurationType"; //$NON-NLS-1$

	/**
	 * Launch configuration type id for the MobileWeb Module Package launch type
	 */
	String ID_MOBILEWEB_MODULE_PACKAGER_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobileweb.ui.module.packager.launchConfigurationType"; //$NON-NLS-1$

	/**
	 * Launch configuration type id for the MobileWeb Emulator launch type
	 */
	String ID_MOBILEWEB_EMULATOR_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobileweb.ui.emulator.launchConfigurationType"; //$NON-NLS-1$

	/**
	 * The name of the attribute for the preview server name for the MobileWeb launch types
	 */
	String CONFIGURATION_MOBILEWEB_PREVIEW_SERVER = "mobileweb.previewServer"; //$NON-NLS-1$

}
