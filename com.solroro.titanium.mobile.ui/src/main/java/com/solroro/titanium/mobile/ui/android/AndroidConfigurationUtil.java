/*
 * Reads the list of Android SDK add-ons required by the cached SDK info, reloading that cache once
 * from the version info when the entry is missing or empty. hasRequiredAddOns then compares that
 * list against the add-ons the SDK locator reports.
 */
package com.solroro.titanium.mobile.ui.android;

import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.ui.portal.processor.MobileSDKConfigurationHelper;

import java.util.Map;

public class AndroidConfigurationUtil
{

	public static String[] getRequiredAddOns()
	{
		Map<String, Object> info = TitaniumMobileSDKTools.getCachedSDKInfo("Android");
		Object res = info.get("requiredAddOns");

		// A missing or zero-length entry triggers a reload, and the refreshed map replaces the
		// cached one so that later calls read it directly.
		if (res == null || (res instanceof Object[] && ((Object[]) res).length == 0))
		{
			Map<String, Object> versions = MobileSDKConfigurationHelper.getVersionInfo("Android");
			TitaniumMobileSDKTools.setCachedSDKInfo("Android", versions);
			info = TitaniumMobileSDKTools.getCachedSDKInfo("Android");
			res = info.get("requiredAddOns");
		}

		// Any other value type, including null after the reload, yields an empty array. Each
		// element is converted to text with toString.
		if (res instanceof Object[])
		{
			Object[] required = (Object[]) res;
			String[] requiredRes = new String[required.length];
			for (int i = 0; i < required.length; i++)
			{
				requiredRes[i] = required[i].toString();
			}
			return requiredRes;
		}

		return new String[0];
	}

	public static boolean hasRequiredAddOns()
	{
		String[] required = getRequiredAddOns();
		// True when the helper reports that no update is needed for the located SDK add-ons
		// against the required list.
		return !MobileSDKConfigurationHelper.isUpdateRequired(AndroidSDKLocator.getInstance().getSDKAddOns(), required);
	}
}
