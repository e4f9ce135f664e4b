/*
 * Supplies the tabs for the mobile web emulator launch dialog: the emulator tab with its preview
 * server selector, followed by the standard Eclipse common tab.
 */
package com.solroro.titanium.mobile.ui.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MobileWebEmulatorLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] {
			new MobileWebEmulatorLaunchConfigurationTab(),
			new CommonTab()
		});
	}
}
