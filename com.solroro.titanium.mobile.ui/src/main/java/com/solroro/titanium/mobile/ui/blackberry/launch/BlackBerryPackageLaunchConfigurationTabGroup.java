/*
 * Builds the tab list for BlackBerry packaging launch configurations: in every mode it holds one
 * new BlackBerryPackageLaunchConfigurationTab and nothing else.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

@SuppressWarnings("all")
public class BlackBerryPackageLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		setTabs(new ILaunchConfigurationTab[] { new BlackBerryPackageLaunchConfigurationTab() });
	}

}
