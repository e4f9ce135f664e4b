package com.solroro.titanium.mobile.ui.android.launch;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

/**
 * Run As > Android Device: installs the project's app on the attached device with the default
 * Android SDK, through the installer launch type.
 */
public class AndroidDeviceLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return IAndroidLaunchConfigurationUIConstants.ID_ANDROID_INSTALLER_RUN_LAUNCH_CONFIGURATION_TYPE;
	}

	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		AndroidSDKEntity sdk = (AndroidSDKEntity) AndroidSDKLocator.getDefaultVersion();
		configuration.setAttribute("sdk_version", (sdk != null) ? sdk.getVersion() : null); //$NON-NLS-1$
		configuration.setAttribute("abi", (sdk != null) ? sdk.getABI() : null); //$NON-NLS-1$
		configuration.setAttribute("process_factory_id", AndroidLogLevelFilteringProcessFactory.ID); //$NON-NLS-1$
	}
}
