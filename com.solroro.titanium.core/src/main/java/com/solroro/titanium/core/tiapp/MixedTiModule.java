package com.solroro.titanium.core.tiapp;

import java.util.HashMap;
import java.util.Map;

/**
 * A module installed both globally and in the project: the versions of both.
 */
public class MixedTiModule extends AbstractTiModule
{
	public MixedTiModule(String id)
	{
		super(id);
	}

	/**
	 * Adds the versions of the module; a version already present keeps its first data.
	 */
	public void merge(AbstractTiModule module)
	{
		for (Map.Entry<String, Map<String, VersionInfo>> entry : module.platforms.entrySet())
		{
			Map<String, VersionInfo> versions = platforms.get(entry.getKey());
			if (versions == null)
			{
				versions = new HashMap<String, VersionInfo>();
				platforms.put(entry.getKey(), versions);
			}
			for (Map.Entry<String, VersionInfo> version : entry.getValue().entrySet())
			{
				if (!versions.containsKey(version.getKey()))
				{
					versions.put(version.getKey(), version.getValue());
				}
			}
		}
	}

	public String getTypeString()
	{
		return "global, project"; //$NON-NLS-1$
	}
}
