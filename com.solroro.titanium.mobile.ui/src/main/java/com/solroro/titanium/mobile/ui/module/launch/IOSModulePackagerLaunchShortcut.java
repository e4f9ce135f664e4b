/*
 * Launch shortcut for the iOS module packager. It creates configurations of the same type id as
 * the tab and fills new ones through ModulePackagerUIUtil.setSDKDefaults, so they deploy to the
 * Titanium SDK path preference with no project mapped.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSModulePackagerLaunchShortcut extends AbstractTitaniumLaunchShortcut
{

	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.ui.ios.module.packager.launchConfigurationType"; //$NON-NLS-1$
	}

	/**
	 * Packages into the Titanium SDK.
	 */
	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy wc)
	{
		ModulePackagerUIUtil.setSDKDefaults(wc);
	}

}
