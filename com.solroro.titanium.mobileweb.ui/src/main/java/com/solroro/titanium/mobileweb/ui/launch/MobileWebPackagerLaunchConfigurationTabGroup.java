/*
 * Supplies the packager launch dialog with two tabs in a fixed order, the Mobile Web packaging
 * options first and then the publisher tab, whatever the launch mode.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.mobile.ui.launching.ACCSPublisherLaunchConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MobileWebPackagerLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[] { new MobileWebPackagerLaunchConfigurationTab(),
				new ACCSPublisherLaunchConfigurationTab() };
		setTabs(tabs);
	}
}
