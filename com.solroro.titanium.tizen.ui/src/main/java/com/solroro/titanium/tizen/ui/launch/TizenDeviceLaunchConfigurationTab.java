/*
 * Defines the main tab for Tizen device launches, reusing the base Titanium tab without its
 * platform group and tying it to the device launch configuration type.
 */
package com.solroro.titanium.tizen.ui.launch;

import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;

public class TizenDeviceLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab {

	@Override
	public String getName() {
		return Messages.TizenEmulatorLaunchConfigurationTab_Main;
	}

	@Override
	protected boolean hasPlatformGroup() {
		return false;
	}

	@Override
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.tizen.core.device.launchConfigurationType"; //$NON-NLS-1$
	}
}
