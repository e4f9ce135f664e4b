/*
 * Supplies the device-run dialog with one tab, bound to the iOS installer launch type.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class IOSRunOnDeviceLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// The installer type id is passed in here and returned by the tab as its launch
		// configuration type.
		setTabs(new ILaunchConfigurationTab[] { new IOSRunOnDeviceLaunchConfigurationTab(
				"com.solroro.titanium.mobile.ui.ios.installer.launchConfigurationType") }); //$NON-NLS-1$
	}
}
