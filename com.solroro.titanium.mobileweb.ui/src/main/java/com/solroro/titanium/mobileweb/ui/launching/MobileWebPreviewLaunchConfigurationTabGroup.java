/*
 * Builds the Mobile Web preview launch dialog from two tabs, the preview main tab first and the
 * standard CommonTab second, whatever the launch mode.
 */
package com.solroro.titanium.mobileweb.ui.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MobileWebPreviewLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup
{
	@Override
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		ILaunchConfigurationTab[] tabs = new ILaunchConfigurationTab[]{
			new MobileWebPreviewLaunchConfigurationTab(),
			new CommonTab()
		};
		setTabs(tabs);
	}	
}
