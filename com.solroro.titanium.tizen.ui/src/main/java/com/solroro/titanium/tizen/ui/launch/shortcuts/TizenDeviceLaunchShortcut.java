package com.solroro.titanium.tizen.ui.launch.shortcuts;

import com.solroro.titanium.tizen.core.TizenSDKEntity;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class TizenDeviceLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.tizen.core.device.launchConfigurationType";
	}

	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		// Uses the latest located SDK whose entity is a TizenSDKEntity; when none is located, no
		// SDK version default is set.
		TizenSDKEntity sdkEntity = (TizenSDKEntity) TizenSDKLocator.getInstance().getLatestVersion();
		if (sdkEntity == null)
		{
			return;
		}
		// Stores the newest SDK's version, so a device launch made this way always starts on the
		// latest SDK.
		configuration.setAttribute("sdk_version", sdkEntity.getVersion()); //$NON-NLS-1$
	}
}
