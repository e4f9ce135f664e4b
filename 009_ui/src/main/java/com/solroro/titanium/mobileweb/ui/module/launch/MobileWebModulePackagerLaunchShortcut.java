package com.solroro.titanium.mobileweb.ui.module.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MobileWebModulePackagerLaunchShortcut extends AbstractTitaniumLaunchShortcut {

	@Override
	protected String getLaunchConfigurationTypeId() {
		// Keep equal to the type id used by MobileWebModulePackagerLaunchConfigurationTab.
		return "com.solroro.titanium.mobileweb.ui.module.packager.launchConfigurationType"; //$NON-NLS-1$
	}

	/**
	 * Adds no attributes of its own to the new working copy.
	 */
	@Override
	protected void setLaunchConfigurationDefaults(
			ILaunchConfigurationWorkingCopy wc) {
		// Do nothing
	}

}
