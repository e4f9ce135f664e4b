package com.solroro.titanium.core;

/**
 * Constants of the Titanium core.
 */
public final class TitaniumConstants
{
	/**
	 * Callers append the quoted device type; the model closes the predicate.
	 */
	public static final String DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX = "/ti:app/deployment-targets/target[@device="; //$NON-NLS-1$

	public static final String ANDROID_NAME = "Android"; //$NON-NLS-1$
	public static final String IOS_NAME = "iOS"; //$NON-NLS-1$
	public static final String BLACKBERRY_NAME = "BlackBerry"; //$NON-NLS-1$

	private TitaniumConstants()
	{
	}

	/**
	 * @return the display name of a platform type ("android", "iphone", "ipad", "universal", "blackberry",
	 *         "mobileweb"); other types are returned as they are
	 */
	public static String getTypeName(String type)
	{
		if ("android".equals(type)) //$NON-NLS-1$
		{
			return ANDROID_NAME;
		}
		if ("universal".equals(type)) //$NON-NLS-1$
		{
			return IOS_NAME;
		}
		if ("iphone".equals(type)) //$NON-NLS-1$
		{
			return "iPhone"; //$NON-NLS-1$
		}
		if ("ipad".equals(type)) //$NON-NLS-1$
		{
			return "iPad"; //$NON-NLS-1$
		}
		if ("blackberry".equals(type)) //$NON-NLS-1$
		{
			return BLACKBERRY_NAME;
		}
		if ("mobileweb".equals(type)) //$NON-NLS-1$
		{
			return "Mobile Web"; //$NON-NLS-1$
		}
		return type;
	}
}
