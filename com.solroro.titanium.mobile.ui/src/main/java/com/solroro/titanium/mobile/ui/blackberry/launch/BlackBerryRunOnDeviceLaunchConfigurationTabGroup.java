/*
 * Builds the tab list for BlackBerry run-on-device launch configurations: one new
 * BlackBerryDeviceMainLaunchConfigurationTab, created each time the dialog asks, in every launch
 * mode.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class BlackBerryRunOnDeviceLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] {
			new BlackBerryDeviceMainLaunchConfigurationTab()
		});
	}
}
