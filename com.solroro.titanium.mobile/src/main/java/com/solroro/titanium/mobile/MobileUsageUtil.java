/*
 * Builds analytics feature events for mobile launch, distribute and install actions and sends them
 * through StudioAnalytics. Each public entry point starts with a fresh payload map and lets
 * fillDefaults add the app id, name, guid and optional SDK. When any of the first three is empty,
 * the error is logged and no event is sent. The overloads that take a TitaniumProject read those
 * three values from it and delegate to the string overloads.
 */
package com.solroro.titanium.mobile;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.usage.TitaniumUsagePlugin;
import com.aptana.core.util.StringUtil;
import com.aptana.usage.FeatureEvent;
import com.aptana.usage.StudioAnalytics;

import java.util.HashMap;
import java.util.Map;

public class MobileUsageUtil
{

	private static final String INSTALL_SUFFIX = ".install";
	private static final String DISTRIBUTE_SUFFIX = ".distribute";

	/**
	 * Unlike the other events, the launch event's name is built from three parts instead of a
	 * fixed suffix.
	 */
	public static void sendLaunchEvent(String sdk, String mobileType, TitaniumProject tiProj,
			ITitaniumSDKCommandsHandler.LaunchType launch, String buildType)
	{
		Map<String, String> extraPayload = new HashMap<String, String>();
		if (!fillDefaults(extraPayload, tiProj.getAppID(), tiProj.getAppName(), tiProj.getGUID(), sdk))
		{
			return;
		}

		// The name joins mobileType, the launch type's string form and the build type with dots. A
		// null or empty build type becomes "run", so the name always has three segments.
		String name = mobileType + "." + launch.toString();
		if (StringUtil.isEmpty(buildType))
		{
			buildType = "run";
		}
		name += "." + buildType;
		StudioAnalytics.getInstance().sendEvent(new FeatureEvent(name, extraPayload));
	}

	public static void sendDistributeEvent(String sdk, String platform, TitaniumProject project)
	{
		sendDistributeEvent(sdk, platform, project.getAppID(), project.getAppName(), project.getGUID());
	}

	public static void sendDistributeEvent(String sdk, String platform, String appid, String name, String guid)
	{
		Map<String, String> extraPayload = new HashMap<String, String>();
		if (!fillDefaults(extraPayload, appid, name, guid, sdk))
		{
			return;
		}
		StudioAnalytics.getInstance()
				.sendEvent(new FeatureEvent(platform + DISTRIBUTE_SUFFIX, extraPayload));
	}

	public static void sendInstallEvent(final String sdk, final String platform, final String devName,
			final TitaniumProject project)
	{
		sendInstallEvent(sdk, platform, devName, project.getAppID(), project.getAppName(), project.getGUID());
	}

	/**
	 * Only this event carries the optional "devName" key, which is left out when the device name
	 * is empty.
	 */
	public static void sendInstallEvent(final String sdk, final String platform, final String devName,
			final String appid, final String name, final String guid)
	{
		Map<String, String> extraPayload = new HashMap<String, String>();

		if (!StringUtil.isEmpty(devName))
		{
			extraPayload.put("devName", devName); //$NON-NLS-1$
		}
		// The devName entry goes in first, but if the required values are missing the whole map is
		// dropped with it.
		if (!fillDefaults(extraPayload, appid, name, guid, sdk))
		{
			return;
		}

		StudioAnalytics.getInstance().sendEvent(
				new FeatureEvent(platform + INSTALL_SUFFIX, extraPayload));
	}

	/**
	 * Returns false and leaves the map untouched when appid, appName or guid is empty. Otherwise
	 * it adds "appid", "name" and "guid", plus "sdk" only when sdk is non-empty.
	 */
	private static boolean fillDefaults(Map<String, String> extraPayload, String appid, String appName, String guid,
			String sdk)
	{
		if (StringUtil.isEmpty(appid) || StringUtil.isEmpty(appName) || StringUtil.isEmpty(guid))
		{
			TitaniumUsagePlugin.logError(Messages.MobileUsageUtil_mobile_event_error);
			return false;
		}
		if (!StringUtil.isEmpty(sdk))
		{
			extraPayload.put("sdk", sdk); //$NON-NLS-1$
		}
		extraPayload.put("appid", appid); //$NON-NLS-1$
		extraPayload.put("name", appName); //$NON-NLS-1$
		extraPayload.put("guid", guid); //$NON-NLS-1$
		return true;
	}
}
