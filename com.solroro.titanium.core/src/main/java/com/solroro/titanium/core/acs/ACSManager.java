package com.solroro.titanium.core.acs;

import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;

/**
 * The cloud services settings of an application.
 */
public final class ACSManager
{
	/**
	 * The first SDK version with cloud services (the ti.cloud module).
	 */
	private static final String MIN_SDK_VERSION = "2.0.0"; //$NON-NLS-1$

	/**
	 * The kinds of ACS keys in tiapp.xml.
	 */
	public enum ACSAppKeyType
	{
		DEVELOPMENT_KEY_TYPE("development"), //$NON-NLS-1$
		PRODUCTION_KEY_TYPE("production"); //$NON-NLS-1$

		private final String suffix;

		private ACSAppKeyType(String suffix)
		{
			this.suffix = suffix;
		}

		/**
		 * @return the suffix of the tiapp.xml property names
		 */
		public String getSuffix()
		{
			return suffix;
		}
	}

	/**
	 * The ACS keys of one type.
	 */
	public static class ACSAppKey
	{
		private final String apiKey;
		private final String oauthKey;
		private final String oauthSecret;

		public ACSAppKey(String apiKey, String oauthKey, String oauthSecret)
		{
			this.apiKey = apiKey;
			this.oauthKey = oauthKey;
			this.oauthSecret = oauthSecret;
		}

		public String getAPIKey()
		{
			return apiKey;
		}

		public String getOAuthKey()
		{
			return oauthKey;
		}

		public String getOAuthSecret()
		{
			return oauthSecret;
		}
	}

	private ACSManager()
	{
	}

	/**
	 * @return true: cloud services are always offered
	 */
	public static boolean isACSEnabled()
	{
		return true;
	}

	/**
	 * @return true if the SDK is 2.0.0 or later
	 */
	public static boolean isACSCompatibleWithSDK(MobileSDKEntity sdk)
	{
		return sdk != null && sdk.getVersion() != null
				&& TiAppModelUtil.compareVersions(sdk.getVersion(), MIN_SDK_VERSION) >= 0;
	}
}
