package com.solroro.titanium.core.mobile;

import java.util.List;

/**
 * The contributed mobile platforms, in contribution order.
 */
public interface IMobilePlatformsRegistry
{
	List<IMobilePlatform> getAllPlatforms();

	List<String> getAllPlatformIds();

	/**
	 * The platform contributed with this id, or null.
	 */
	IMobilePlatform getPlatformById(String id);
}
