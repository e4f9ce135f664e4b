/*
 * Chooses the tabs of the iOS simulator launch dialog by launch mode. The main simulator tab and
 * the common tab are always present.
 */
package com.solroro.titanium.mobile.ui.launching;

import com.aptana.js.debug.ui.internal.launchConfigurations.DebugSettingsTab;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class IOSSimulatorLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// Debug mode adds the debug settings tab before the common tab.
		if (ILaunchManager.DEBUG_MODE.equals(mode))
		{
			setTabs(new ILaunchConfigurationTab[] { new IOSSimulatorMainLaunchConfigurationTab(),
					new DebugSettingsTab(), new CommonTab() });
		}
		else
		{
			// Every mode other than debug, run included, gets only these two tabs.
			setTabs(new ILaunchConfigurationTab[] { new IOSSimulatorMainLaunchConfigurationTab(), new CommonTab() });
		}
	}

}
