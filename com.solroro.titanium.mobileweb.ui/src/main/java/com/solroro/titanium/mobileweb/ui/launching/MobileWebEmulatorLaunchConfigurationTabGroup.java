/*
 * Builds the Mobile Web emulator launch dialog from two tabs, the emulator main tab first and the
 * standard CommonTab second, whatever the launch mode.
 */
package com.solroro.titanium.mobileweb.ui.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MobileWebEmulatorLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[]{
			new MobileWebEmulatorLaunchConfigurationTab(),
			new CommonTab()
		};
		setTabs(tabs);
	}	
}
