package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.core.util.ArrayUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Launch shortcut for the iPhone simulator. This allows right-clicking on a Titanium project in project explorer or click
 * the launch button in the global toolbar.
 */
@SuppressWarnings("nls")
public class IPhoneSimulatorLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
	@Override
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobile.ui.ios.simulator.launchConfigurationType";
	}

	/**
	 * Only configurations whose sim_device is exactly "iPhone" are offered. A missing attribute
	 * reads as empty and is excluded.
	 */
	@Override
	protected boolean include(ILaunchConfiguration configuration)
			throws CoreException {
		// Limit the launch configs to those which are set up for an iPhone
		String targetDevice = configuration.getAttribute("sim_device", ""); //$NON-NLS-1$
		return "iPhone".equals(targetDevice); //$NON-NLS-1$
	}

	@Override
	protected String getLaunchConfigurationNamePrefix() {
		// Only the first "iOS" in the inherited prefix is replaced, so "iOS Simulator" becomes
		// "iPhone Simulator".
		return super.getLaunchConfigurationNamePrefix().replaceFirst("iOS", "iPhone");
	}
	
	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy config) {
		// Default to current iOS SDK and iPhone
		IOSSDKLocator sdkLocator = IOSSDKLocator.getInstance();
		SDKEntity sdk = sdkLocator.getLatestVersion();
		// Only the first simulator entry becomes the default.
		String[] simulators = sdkLocator.getiOSSimulators();
		config.setAttribute("sdk_version",
				sdk != null ? sdk.getVersion() : null);
		// This must stay "iPhone" so include picks up this configuration.
		config.setAttribute("sim_device",
				"iPhone");
		// When ArrayUtil reports the list empty, simulator_version is left unset.
		if (!ArrayUtil.isEmpty(simulators)) {
			config.setAttribute("simulator_version",
					simulators[0]);
		}
		config.setAttribute("display",
				MobilePreferenceUtil.getIOSDisplayType().name());
	}
}
