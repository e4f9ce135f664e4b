/*
 * Builds the Mobile Web module packaging launch dialog from a single tab, created anew on each
 * createTabs call whatever the launch mode.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Mobile Web module packaging tab group
 * 
 */
public class MobileWebModulePackagerLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		setTabs(new ILaunchConfigurationTab[] { new MobileWebModulePackagerLaunchConfigurationTab() });
	}

}
