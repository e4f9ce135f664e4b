/*
 * Supplies the launch dialog tabs for the Android installer launch configuration type, which
 * consist of one generic Android tab.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class AndroidRunOnDeviceLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup {

	public AndroidRunOnDeviceLaunchConfigurationTabGroup() {
		super();
	}

	public void createTabs(ILaunchConfigurationDialog dialog, String mode) 
	{
		 // The tab gets the installer type id, as the packager tab gets the packager type id.
		 setTabs(new ILaunchConfigurationTab[] { 
				 new AndroidLaunchConfigurationTab("com.solroro.titanium.mobile.ui.android.installer.launchConfigurationType") //$NON-NLS-1$
		 });
	}
}
