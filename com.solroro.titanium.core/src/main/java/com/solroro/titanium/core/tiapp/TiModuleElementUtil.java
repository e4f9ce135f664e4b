package com.solroro.titanium.core.tiapp;

import java.util.LinkedHashSet;
import java.util.Set;

import com.solroro.titanium.core.ITiModule;

/**
 * Creates tiapp.xml module elements for a module.
 */
public final class TiModuleElementUtil
{
	private TiModuleElementUtil()
	{
	}

	/**
	 * @return one element per platform with versions for the SDK, with no version (the latest)
	 */
	public static Set<TiModuleElement> createModuleElements(ITiModule module, String sdkVersion)
	{
		return createModuleElements(module, sdkVersion, true, false);
	}

	/**
	 * @param includePlatforms
	 *            one element per platform if true, else one element for every platform
	 * @param includeVersions
	 *            set the latest version for the SDK if true, else no version (the latest)
	 */
	public static Set<TiModuleElement> createModuleElements(ITiModule module, String sdkVersion,
			boolean includePlatforms, boolean includeVersions)
	{
		Set<TiModuleElement> elements = new LinkedHashSet<TiModuleElement>();
		if (!includePlatforms)
		{
			Set<String> versions = module.getAvailableVersions(null, sdkVersion);
			if (!versions.isEmpty())
			{
				elements.add(new TiModuleElement(module.getID(), includeVersions ? versions.iterator().next() : null,
						null));
			}
			return elements;
		}
		for (String platform : module.getAllAvailablePlatforms())
		{
			Set<String> versions = module.getAvailableVersions(platform, sdkVersion);
			if (!versions.isEmpty())
			{
				elements.add(new TiModuleElement(module.getID(), includeVersions ? versions.iterator().next() : null,
						platform));
			}
		}
		return elements;
	}
}
