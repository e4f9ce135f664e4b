/*
 * Supplies the iOS packaging dialog with two tabs, the packaging settings and the publisher tab,
 * shown in that order for every launch mode.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.mobile.ui.launching.ACCSPublisherLaunchConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class IOSPackageLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		setTabs(new ILaunchConfigurationTab[] { new IOSPackageLaunchConfigurationTab(),
				new ACCSPublisherLaunchConfigurationTab() });
	}
}
