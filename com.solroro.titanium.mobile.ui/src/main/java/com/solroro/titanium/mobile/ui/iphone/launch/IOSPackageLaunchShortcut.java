/*
 * Launch shortcut that creates configurations of the iOS packager type and adds no defaults of its
 * own.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSPackageLaunchShortcut extends AbstractTitaniumLaunchShortcut
{

	/**
	 * Empty on purpose: new configurations keep only what the base shortcut and the tabs set.
	 */
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
	}

	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.ui.ios.packager.launchConfigurationType"; //$NON-NLS-1$
	}

}
