package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Launch shortcut for the iPad simulator. This allows right-clicking on a Titanium project in project explorer or click
 * the launch button in the global toolbar.
 */
@SuppressWarnings("nls")
public class IPadSimulatorLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
	@Override
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobile.ui.ios.simulator.launchConfigurationType";
	}

	/**
	 * Only configurations whose sim_device is exactly "iPad" are offered. A missing attribute
	 * reads as empty and is excluded.
	 */
	@Override
	protected boolean include(ILaunchConfiguration configuration)
			throws CoreException {
		// Limit the launch configs to those which are set up for an iPad
		String targetDevice = configuration.getAttribute("sim_device", ""); //$NON-NLS-1$
		return "iPad".equals(targetDevice); //$NON-NLS-1$
	}

	/**
	 * Only the first "iOS" in the inherited prefix becomes "iPad", and a prefix without it is
	 * returned unchanged. replaceFirst treats its first argument as a regular expression.
	 */
	@Override
	protected String getLaunchConfigurationNamePrefix() {
		return super.getLaunchConfigurationNamePrefix().replaceFirst("iOS", "iPad");
	}
	
	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy config) {
		// Default to current iOS SDK and iPad
		SDKEntity sdk = IOSSDKLocator.getInstance().getLatestVersion();
		// When no iOS SDK is found, sdk_version is set to null.
		config.setAttribute("sdk_version",
				sdk != null ? sdk.getVersion() : null);
		// This must match the include check above, or the shortcut will not list the configuration
		// it just created.
		config.setAttribute("sim_device",
				"iPad");
		config.setAttribute("display",
				MobilePreferenceUtil.getIOSDisplayType().name());
	}
}
