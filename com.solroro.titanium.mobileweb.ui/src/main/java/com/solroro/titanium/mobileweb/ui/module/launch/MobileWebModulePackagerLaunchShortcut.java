/*
 * Launch shortcut for the Mobile Web module packager. It names the packager launch configuration
 * type, also used by the tab, and gives each new working copy the shared SDK defaults from the
 * packager utility.
 */
package com.solroro.titanium.mobileweb.ui.module.launch;

import com.solroro.titanium.mobile.ui.module.launch.ModulePackagerUIUtil;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MobileWebModulePackagerLaunchShortcut extends AbstractTitaniumLaunchShortcut {

	@Override
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobileweb.ui.module.packager.launchConfigurationType"; //$NON-NLS-1$
	}

	/**
	 * Packages into the Titanium SDK.
	 */
	@Override
	protected void setLaunchConfigurationDefaults(
			ILaunchConfigurationWorkingCopy wc) {
		ModulePackagerUIUtil.setSDKDefaults(wc);
	}

}
