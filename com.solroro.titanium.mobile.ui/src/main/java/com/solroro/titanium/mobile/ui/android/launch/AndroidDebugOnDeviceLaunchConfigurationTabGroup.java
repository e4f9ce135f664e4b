/*
 * Supplies the launch dialog for the Android on-device debugger launch type with one
 * AndroidLaunchConfigurationTab bound to that type's identifier, in every launch mode.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class AndroidDebugOnDeviceLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		setTabs(new ILaunchConfigurationTab[] { new AndroidLaunchConfigurationTab(
				"com.solroro.titanium.mobile.ui.android.device.debugger.launchConfigurationType") });
	}

}
