/*
 * Launch configuration tab for iOS packaging: it fixes the provisioning-profile type to
 * distribution and, on apply, writes the project's name, app id, signing identity, keychain and
 * SDK version into the working copy. Shared widgets and iosConfiguration come from the base tab,
 * which runs first.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSPackageLaunchConfigurationTab extends BaseIOSLaunchConfigurationTab
{

	public IOSPackageLaunchConfigurationTab()
	{
		super();
		// The base tab reads this field; distribution profiles are what packaging for release
		// needs.
		type = ProvisioningProfile.ProvisioningProfileType.DISTRIBUTION;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);

		TitaniumProject tiProject = iosConfiguration.getTiProject();
		// With no Titanium project selected, only the base tab's attributes are written.
		if (tiProject != null)
		{
			// The packaging component's settings are saved before the uuid and certificate are
			// read from the project's iPhone attributes.
			packagingComponent.saveSettings();
			String uuid = tiProject.getIPhoneAttribute(iosConfiguration.getUUIDAttributeName());
			String certificate = tiProject.getIPhoneAttribute(iosConfiguration.getCertAttributeName());
			String appid = tiProject.getAppID();
			configuration.setAttribute("ATTR_PROJECT_NAME", tiProject.getProject() //$NON-NLS-1$
					.getName());
			SDKEntity sdkVersion = iosConfiguration.getSDKVersion();
			// When no SDK is chosen, sdk_version is left as it was rather than cleared.
			if (sdkVersion != null)
			{
				configuration.setAttribute("sdk_version", sdkVersion.getVersion()); //$NON-NLS-1$
			}
			configuration.setAttribute("appid", appid); //$NON-NLS-1$
			configuration.setAttribute("uuid", uuid); //$NON-NLS-1$
			configuration.setAttribute("certificate", certificate); //$NON-NLS-1$
			configuration.setAttribute("keychain", iosConfiguration.getKeychain()); //$NON-NLS-1$
			// Output capture must be on for IOSLaunchConfigurationUtil to match this configuration
			// when it looks for one to reuse.
			configuration.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
		}
	}

	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.ui.ios.packager.launchConfigurationType"; //$NON-NLS-1$
	}
}
