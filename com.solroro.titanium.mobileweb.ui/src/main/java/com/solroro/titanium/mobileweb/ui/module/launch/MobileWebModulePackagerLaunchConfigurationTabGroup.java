/*
 * Builds the tab list for the Mobile Web module packager launch dialog: one new Mobile Web
 * packager tab on each createTabs call, whatever the launch mode.
 */
package com.solroro.titanium.mobileweb.ui.module.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MobileWebModulePackagerLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        setTabs(new ILaunchConfigurationTab[] {
        		new MobileWebModulePackagerLaunchConfigurationTab()
        	});
    }
}
