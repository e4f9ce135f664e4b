/*
 * Launch configuration tab for running an app on a device: it fixes the provisioning-profile type
 * to development and writes the project's name, app id, signing identity, keychain and SDK version
 * on apply. Its defaults also add the current debug hosts and a fresh debug key, the same two
 * attributes IOSLaunchConfigurationUtil writes when it creates an installer configuration. The
 * launch type id is given by the tab group rather than being fixed in the class.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.aptana.core.util.StringUtil;
import com.aptana.debug.core.util.DebugUtil;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSRunOnDeviceLaunchConfigurationTab extends BaseIOSLaunchConfigurationTab
{
	/**
	 * The value returned by getLaunchConfigurationTypeId; it is set once in the constructor.
	 */
	private String launchTypeId;

	public IOSRunOnDeviceLaunchConfigurationTab(String launchTypeId)
	{
		this.launchTypeId = launchTypeId;
		type = ProvisioningProfile.ProvisioningProfileType.DEVELOPMENT;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);

		TitaniumProject tiProject = iosConfiguration.getTiProject();
		if (tiProject != null)
		{
			// The packaging component's settings are saved before the uuid and certificate are
			// read back from the project.
			packagingComponent.saveSettings();

			String uuid = tiProject.getIPhoneAttribute(iosConfiguration.getUUIDAttributeName());
			String certificate = tiProject.getIPhoneAttribute(iosConfiguration.getCertAttributeName());
			String appid = tiProject.getAppID();
			configuration.setAttribute("ATTR_PROJECT_NAME", tiProject.getProject() //$NON-NLS-1$
					.getName());
			SDKEntity sdk = iosConfiguration.getSDKVersion();
			// Unlike the packaging tab, sdk_version is always written, as an empty string when no
			// SDK is chosen.
			String sdkVersion = ""; //$NON-NLS-1$
			if (sdk != null)
			{
				sdkVersion = sdk.getVersion();
			}
			configuration.setAttribute("sdk_version", sdkVersion); //$NON-NLS-1$
			configuration.setAttribute("appid", appid); //$NON-NLS-1$
			configuration.setAttribute("uuid", uuid); //$NON-NLS-1$
			configuration.setAttribute("certificate", certificate); //$NON-NLS-1$
			configuration.setAttribute("keychain", iosConfiguration.getKeychain()); //$NON-NLS-1$
			// Output capture must be on for IOSLaunchConfigurationUtil to match this
			// configuration.
			configuration.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
		}
	}

	protected String getLaunchConfigurationTypeId()
	{
		return launchTypeId;
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		super.setDefaults(configuration);
		// Hosts are joined with commas in the same way as in IOSLaunchConfigurationUtil, so
		// configurations created here can later match by their debug_hosts value.
		String hostIPs = StringUtil.join(",", DebugUtil.getHostIPs()); //$NON-NLS-1$
		configuration.setAttribute("debug_hosts", hostIPs); //$NON-NLS-1$
		configuration.setAttribute("debug_config", IOSLaunchConfigurationUtil.generateDebugKey(hostIPs)); //$NON-NLS-1$
	}
}
