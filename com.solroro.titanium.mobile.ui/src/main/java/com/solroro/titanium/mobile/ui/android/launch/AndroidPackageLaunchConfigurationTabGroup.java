package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.mobile.ui.launching.ACCSPublisherLaunchConfigurationTab;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Defines the Android packager tabs
 * Contains two tabs: Android Packaging options and ACCS setup
 * 
 * @see com.solroro.titanium.mobile.ui.android.launch.AndroidPackageLaunchConfigurationTab
 * @see com.solroro.titanium.mobile.ui.launching.ACCSPublisherLaunchConfigurationTab
 */
@SuppressWarnings("restriction")
public class AndroidPackageLaunchConfigurationTabGroup extends
		AbstractLaunchConfigurationTabGroup
{

	public AndroidPackageLaunchConfigurationTabGroup()
	{
		super();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTabGroup#createTabs(org.eclipse.debug.ui.ILaunchConfigurationDialog, java.lang.String)
	 */
	public void createTabs(ILaunchConfigurationDialog dialog, String mode)
	{
		// Packaging options come first and the publisher tab second. The mode is ignored, so every
		// launch mode gets the same tabs.
		setTabs(new ILaunchConfigurationTab[] { new AndroidPackageLaunchConfigurationTab(), new ACCSPublisherLaunchConfigurationTab() });
	}
}
