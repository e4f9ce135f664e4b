package com.solroro.titanium.acs.ui.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * The tabs of the Node.ACS local server launches.
 */
public class ACCSLocalServerLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// Creates two tabs for every launch mode: the project and port tab first, then the
		// standard common tab.
		setTabs(new ILaunchConfigurationTab[] { new ACCSLocalServerLaunchConfigurationTab(), new CommonTab() });
	}
}
