package com.solroro.titanium.core.tiapp;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.acs.ACSManager;

/**
 * Reads common values of a tiapp.xml model.
 */
public final class TiAppModelUtil
{
	/**
	 * Compares dotted versions part by part, numerically where both parts are numbers ("3.10.0" > "3.9.1").
	 */
	public static final Comparator<String> VERSION_COMPARATOR = new Comparator<String>()
	{
		public int compare(String v1, String v2)
		{
			return compareVersions(v1, v2);
		}
	};

	private static final String ANDROID_RUNTIME_PROPERTY = "ti.android.runtime"; //$NON-NLS-1$
	private static final String ANDROID_FASTDEV_PROPERTY = "ti.android.fastdev"; //$NON-NLS-1$
	private static final String V8_MIN_SDK = "1.8.0"; //$NON-NLS-1$

	private TiAppModelUtil()
	{
	}

	/**
	 * @return the ACS keys of the type (properties <code>acs-api-key-&lt;type&gt;</code>,
	 *         <code>acs-oauth-key-&lt;type&gt;</code>, <code>acs-oauth-secret-&lt;type&gt;</code>), or null when none
	 *         is set
	 */
	public static ACSManager.ACSAppKey getACSAppKey(ITiAppModel model, ACSManager.ACSAppKeyType type)
	{
		String apiKey = getProperty(model, "acs-api-key-" + type.getSuffix()); //$NON-NLS-1$
		String oauthKey = getProperty(model, "acs-oauth-key-" + type.getSuffix()); //$NON-NLS-1$
		String oauthSecret = getProperty(model, "acs-oauth-secret-" + type.getSuffix()); //$NON-NLS-1$
		if (isEmpty(apiKey) && isEmpty(oauthKey) && isEmpty(oauthSecret))
		{
			return null;
		}
		return new ACSManager.ACSAppKey(apiKey, oauthKey, oauthSecret);
	}

	public static String getSDKVersion(ITiAppModel model)
	{
		return model.getValue(TiElementDefinition.SDK_VERSION, null);
	}

	/**
	 * @return the application name, or an empty string
	 */
	public static String getAppName(ITiAppModel model)
	{
		return model.getValue(TiElementDefinition.NAME, ""); //$NON-NLS-1$
	}

	/**
	 * @return the upper-case value of the <code>ti.android.runtime</code> property ("V8", "RHINO"), or null
	 */
	public static String getAndroidRuntime(ITiAppModel model)
	{
		String runtime = getProperty(model, ANDROID_RUNTIME_PROPERTY);
		return isEmpty(runtime) ? null : runtime.toUpperCase(Locale.ENGLISH);
	}

	/**
	 * @return true if the SDK version supports the V8 runtime (1.8.0 and later)
	 */
	public static boolean canSupportV8(ITiAppModel model)
	{
		String sdkVersion = getSDKVersion(model);
		return !isEmpty(sdkVersion) && compareVersions(sdkVersion, V8_MIN_SDK) >= 0;
	}

	public static boolean isAndroidFastDev(ITiAppModel model)
	{
		return Boolean.parseBoolean(getProperty(model, ANDROID_FASTDEV_PROPERTY));
	}

	/**
	 * @return true for a desktop application, which has <code>window</code> elements
	 */
	public static boolean isDesktopModel(ITiAppModel model)
	{
		return model.getValue(null, "/ti:app/window", null) != null; //$NON-NLS-1$
	}

	/**
	 * @return the device types of the targets set to true, as a new set
	 */
	public static Set<String> getDeployTargetsTypes(ITiAppModel model)
	{
		Set<String> types = new LinkedHashSet<String>();
		String xpath = TiElementDefinition.DEPLOYMENT_TARGET.getXPath();
		for (int i = 1;; i++)
		{
			String device = model.getValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath + '[' + i + "]/@device", null); //$NON-NLS-1$
			if (device == null)
			{
				return types;
			}
			if (Boolean.parseBoolean(model.getValue(TiElementDefinition.DEPLOYMENT_TARGET, xpath + '[' + i + ']',
					null)))
			{
				types.add(device);
			}
		}
	}

	/**
	 * @return true if the target of the device type is set to true
	 */
	public static boolean isDeployTarget(ITiAppModel model, String type)
	{
		return Boolean.parseBoolean(model.getValue(TiElementDefinition.DEPLOYMENT_TARGET,
				TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX + '"' + type + "\"]", null)); //$NON-NLS-1$
	}

	public static boolean isIPhoneDeployTarget(ITiAppModel model)
	{
		return isDeployTarget(model, "iphone"); //$NON-NLS-1$
	}

	public static boolean isIPadDeployTarget(ITiAppModel model)
	{
		return isDeployTarget(model, "ipad"); //$NON-NLS-1$
	}

	public static boolean isAndroidDeployTarget(ITiAppModel model)
	{
		return isDeployTarget(model, "android"); //$NON-NLS-1$
	}

	public static boolean isBlackBerryDeployTarget(ITiAppModel model)
	{
		return isDeployTarget(model, "blackberry"); //$NON-NLS-1$
	}

	/**
	 * Compares dotted versions part by part, numerically where both parts are numbers; a missing part counts as 0.
	 */
	public static int compareVersions(String v1, String v2)
	{
		String[] parts1 = v1.split("\\."); //$NON-NLS-1$
		String[] parts2 = v2.split("\\."); //$NON-NLS-1$
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++)
		{
			String p1 = (i < parts1.length) ? parts1[i] : "0"; //$NON-NLS-1$
			String p2 = (i < parts2.length) ? parts2[i] : "0"; //$NON-NLS-1$
			int result;
			try
			{
				result = Long.compare(Long.parseLong(p1), Long.parseLong(p2));
			}
			catch (NumberFormatException e)
			{
				result = p1.compareTo(p2);
			}
			if (result != 0)
			{
				return result;
			}
		}
		return 0;
	}

	private static String getProperty(ITiAppModel model, String name)
	{
		return model.getValue(TiElementDefinition.PROPERTY, TiElementDefinition.PROPERTY.getXPath() + "[@name=\"" //$NON-NLS-1$
				+ name + "\"]", null); //$NON-NLS-1$
	}

	private static boolean isEmpty(String value)
	{
		return value == null || value.length() == 0;
	}
}
