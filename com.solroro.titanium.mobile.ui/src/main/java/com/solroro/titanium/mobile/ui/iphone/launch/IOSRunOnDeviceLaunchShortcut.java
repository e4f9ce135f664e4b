/*
 * Launch shortcut that names the launch configuration type used for running on a device and leaves
 * new configurations of that type without extra default attributes.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSRunOnDeviceLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
	@Override
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobile.ui.ios.installer.launchConfigurationType"; //$NON-NLS-1$
	}

	@Override
	protected void setLaunchConfigurationDefaults(
			ILaunchConfigurationWorkingCopy configuration) {
		// Do nothing
		
	}
}
