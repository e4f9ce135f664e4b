package com.solroro.titanium.core.tiapp;

import com.solroro.titanium.core.ITiAppModel;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TiAppModelUtil
{
	public static String getSDKVersion(ITiAppModel model)
	{
		return null;
	}

	public static boolean isAndroidFastDev(ITiAppModel model)
	{
		return false;
	}

	public static boolean isDeployTarget(ITiAppModel model, String platform)
	{
		return false;
	}
}
