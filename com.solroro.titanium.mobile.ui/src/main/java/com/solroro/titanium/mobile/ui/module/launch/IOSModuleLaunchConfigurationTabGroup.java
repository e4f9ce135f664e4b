/*
 * Fills the iOS module packager launch dialog with a single IOSModuleLaunchConfigurationTab,
 * whatever the launch mode.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class IOSModuleLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		setTabs(new ILaunchConfigurationTab[] {new IOSModuleLaunchConfigurationTab()});
	}

}
