package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Mobile Web module packaging launch shortcut, which can be invoked in a
 * project explorer or an editor
 * 
 */
public class MobileWebModulePackagerLaunchShortcut extends AbstractTitaniumLaunchShortcut
{

	@Override
	protected String getLaunchConfigurationTypeId()
	{
		// Type id under which this shortcut finds or creates its packager launch configurations.
		return "com.solroro.titanium.mobile.ui.mobileweb.module.packager.launchConfigurationType";
	}

	/**
	 * Adds no attributes, so configurations made through this shortcut carry only what the base
	 * shortcut sets.
	 */
	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
	}

}
