/*
 * Supplies the tabs for the mobile web preview launch dialog: the preview tab with project,
 * browser and preview server settings, followed by the standard Eclipse common tab.
 */
package com.solroro.titanium.mobile.ui.launching;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Web launch configuration tab group
 */
public class MobileWebPreviewLaunchConfigurationTabGroup extends AbstractLaunchConfigurationTabGroup {
	
	/**
	 * constructor
	 */
	public MobileWebPreviewLaunchConfigurationTabGroup() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		// A fresh pair of tab instances is created on each call, whatever the launch mode.
		setTabs(new ILaunchConfigurationTab[] {
			new MobileWebPreviewLaunchConfigurationTab(),
			new CommonTab()
		});
	}
}
