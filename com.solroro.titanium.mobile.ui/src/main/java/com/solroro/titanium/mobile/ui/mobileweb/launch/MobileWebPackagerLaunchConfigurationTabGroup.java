/*
 * Builds the two tabs of the packager launch dialog: the mobile web packaging tab first, then the
 * publisher tab.
 */
package com.solroro.titanium.mobile.ui.mobileweb.launch;

import com.solroro.titanium.mobile.ui.launching.ACCSPublisherLaunchConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MobileWebPackagerLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog,
	 * java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// The packaging tab's constructor is package-private, so this group, which is in the same
		// package, creates it.
		ILaunchConfigurationTab main = new MobileWebPackagerLaunchConfigurationTab();

		setTabs(new ILaunchConfigurationTab[] { main, new ACCSPublisherLaunchConfigurationTab() });
	}

}
