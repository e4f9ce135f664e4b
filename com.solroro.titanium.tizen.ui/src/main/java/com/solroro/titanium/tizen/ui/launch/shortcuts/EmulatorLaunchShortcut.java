/*
 * Launch shortcut for the emulator. It names the emulator launch configuration type and, unlike
 * the device shortcut, sets no defaults on new configurations.
 */
package com.solroro.titanium.tizen.ui.launch.shortcuts;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class EmulatorLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.tizen.core.emulator.launchConfigurationType";
	}

	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
	}
}
