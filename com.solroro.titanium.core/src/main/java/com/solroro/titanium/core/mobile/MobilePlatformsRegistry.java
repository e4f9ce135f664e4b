/*
 * Loads the contributed mobile platforms lazily into an insertion-ordered map keyed by each
 * contribution's id attribute. All three public queries go through the one synchronized loader,
 * which fills the map on the first call and afterwards returns the cached map.
 */
package com.solroro.titanium.core.mobile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * Reads the platforms contributed to com.solroro.titanium.core.mobilePlatforms (elements
 * &lt;platform id="..." class="..."/&gt;) once, on first use.
 */
public class MobilePlatformsRegistry implements IMobilePlatformsRegistry
{
	public static final String EXTENSION_POINT_ID = TitaniumCorePlugin.PLUGIN_ID + ".mobilePlatforms"; //$NON-NLS-1$

	private Map<String, IMobilePlatform> platforms;

	public List<IMobilePlatform> getAllPlatforms()
	{
		// A fresh copy, so callers may change the list without touching the cache.
		return new ArrayList<IMobilePlatform>(getPlatforms().values());
	}

	public List<String> getAllPlatformIds()
	{
		return new ArrayList<String>(getPlatforms().keySet());
	}

	public IMobilePlatform getPlatformById(String id)
	{
		return getPlatforms().get(id);
	}

	/**
	 * Synchronized so that two threads making a first call cannot both read the extension
	 * registry.
	 */
	private synchronized Map<String, IMobilePlatform> getPlatforms()
	{
		if (platforms == null)
		{
			platforms = new LinkedHashMap<String, IMobilePlatform>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
					EXTENSION_POINT_ID))
			{
				try
				{
					// A repeated id replaces the earlier platform but keeps the first one's place
					// in the order.
					platforms.put(element.getAttribute("id"), //$NON-NLS-1$
							(IMobilePlatform) element.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					// The failing contribution is logged and skipped; the others still load, and
					// it is never retried because the map is no longer null.
					TitaniumCorePlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return platforms;
	}
}
