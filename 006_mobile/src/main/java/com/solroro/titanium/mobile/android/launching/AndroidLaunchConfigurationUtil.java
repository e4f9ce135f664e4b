package com.solroro.titanium.mobile.android.launching;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The two lookups of 007's ui.android.launch.AndroidLaunchConfigurationUtil that this plug-in's
 * command helpers use; the UI plug-in is out of their reach.
 */
public final class AndroidLaunchConfigurationUtil
{

	/**
	 * Status code attached to both SDK lookup failures below.
	 */
	private static final int SDK_ERROR_CODE = 401;

	/**
	 * If sdk_version is set, that version is looked up together with abi, which may be null.
	 * Otherwise the default SDK is used. When neither lookup finds an SDK, a CoreException is
	 * thrown, so this method never returns null.
	 */
	public static AndroidSDKEntity getConfiguredSDK(ILaunchConfiguration configuration) throws CoreException
	{
		String sdkVersion = configuration.getAttribute("sdk_version", (String) null);
		String abi = configuration.getAttribute("abi", (String) null);
		SDKEntity sdkEntity;
		if (sdkVersion != null)
		{
			sdkEntity = AndroidSDKLocator.getInstance().findVersion(sdkVersion, abi);
			if (sdkEntity == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", SDK_ERROR_CODE,
						MessageFormat.format(
								Messages.AndroidBaseLaunchConfigurationDelegate_NoAndroidSDK_0_Error, sdkVersion),
						null));
			}
		}
		else
		{
			sdkEntity = AndroidSDKLocator.getDefaultVersion();
			if (sdkEntity == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", SDK_ERROR_CODE,
						Messages.AndroidBaseLaunchConfigurationDelegate_NoDefaultAndroidSDK_Error, null));
			}
		}
		return (AndroidSDKEntity) sdkEntity;
	}

	/**
	 * The order is the screen_type attribute, then the first skin of the configured SDK, then
	 * "QVGA". The SDK is only resolved when the attribute is absent, so only that path can throw
	 * the SDK errors.
	 */
	public static String getConfiguredScreenType(ILaunchConfiguration configuration) throws CoreException
	{
		String screenType = configuration.getAttribute("screen_type", (String) null);
		if (screenType == null)
		{
			AndroidSDKEntity androidSDKEntity = getConfiguredSDK(configuration);
			List<String> skins = androidSDKEntity.getSkins();
			if (!skins.isEmpty())
			{
				screenType = skins.get(0);
			}
			else
			{
				screenType = "QVGA";
			}
		}
		return screenType;
	}
}
