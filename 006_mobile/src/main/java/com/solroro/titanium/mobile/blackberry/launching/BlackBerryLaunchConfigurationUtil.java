package com.solroro.titanium.mobile.blackberry.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.aptana.core.util.StringUtil;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;

/**
 * Reads the BlackBerry settings of a launch configuration; text attributes default to "".
 */
public class BlackBerryLaunchConfigurationUtil
{
	/**
	 * The NDK target of the configured version, or the latest one when no version is set; a
	 * CoreException when it is not found.
	 */
	public static BlackBerrySDKEntity getConfiguredSDK(ILaunchConfiguration configuration) throws CoreException
	{
		String version = configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_SDK_VERSION,
				(String) null);
		BlackBerrySDKLocator locator = BlackBerrySDKLocator.getInstance();
		SDKEntity sdk = (version == null) ? locator.getLatestVersion() : locator.findVersion(version);
		if (sdk == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
					(version == null) ? Messages.BlackBerryLaunchConfigurationUtil_defaultSDKNotFound
							: Messages.BlackBerryLaunchConfigurationUtil_sdkNotFound));
		}
		return (BlackBerrySDKEntity) sdk;
	}

	public static String getSimulatorIPAddress(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_SIMULATOR_IP, StringUtil.EMPTY);
	}

	public static String getDeviceIPAddress(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEVICE_IP, StringUtil.EMPTY);
	}

	public static String getDevicePassword(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEVICE_PASSWORD,
				StringUtil.EMPTY);
	}

	public static String getConfiguredDebugTokenPath(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEBUG_TOKEN_PATH,
				StringUtil.EMPTY);
	}

	public static String getPackagingOutputDir(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DISTRIBUTE_PATH,
				StringUtil.EMPTY);
	}

	public static String getKeystorePassword(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_KEYSTORE_PASSWORD,
				StringUtil.EMPTY);
	}
}
