package com.solroro.titanium.core.mobile;

import java.util.List;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface IMobilePlatformsRegistry
{
	List<IMobilePlatform> getAllPlatforms();
}
