package com.solroro.titanium.publish;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the package factories of the platforms that the publish delegate does not build itself, by platform name.
 */
public class PlatformsPublishManager
{
	private final Map<String, IMobilePlatformPackageFactory> providers = new HashMap<String, IMobilePlatformPackageFactory>();

	public IMobilePlatformPackageFactory getPlatformPackageProvider(String platform)
	{
		return providers.get(platform);
	}
}
