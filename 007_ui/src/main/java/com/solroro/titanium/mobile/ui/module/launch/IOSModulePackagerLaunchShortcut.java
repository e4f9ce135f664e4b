package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSModulePackagerLaunchShortcut extends AbstractTitaniumLaunchShortcut
{

	@Override
	protected String getLaunchConfigurationTypeId()
	{
		// Same type id as the tab, so shortcut launches and the dialog share configurations.
		return "com.solroro.titanium.mobile.ui.ios.module.packager.launchConfigurationType"; //$NON-NLS-1$
	}

	/**
	 * No defaults are set, so at launch the deploy target falls back to SDK and the distribute
	 * path to empty.
	 */
	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy wc)
	{

	}

}
