/*
 * Supplies module releases to the shared release-provider flow: it reads the list location from a
 * system property, takes the module array from the parsed update map, and builds a module release
 * from each entry's fields.
 */
package com.solroro.titanium.update.module;

import com.solroro.titanium.update.AbstractTitaniumReleaseProvider;
import com.solroro.titanium.update.TitaniumRelease;

import java.util.List;
import java.util.Map;

public class ModuleReleaseProvider extends AbstractTitaniumReleaseProvider
{

	private static final String MODULES = "modules"; //$NON-NLS-1$

	@Override
	protected TitaniumRelease createTitaniumRelease(String name, String description, String id, List<String> platforms,
			List<String> os, String version, String url, String releaseNotesURL, String minimumSDKVersion,
			boolean required)
	{
		return new TitaniumModuleRelease(name, description, id, platforms, os, version, url, releaseNotesURL,
				minimumSDKVersion, required);
	}

	@Override
	protected String getReleasesUrl()
	{
		return System.getProperty("titanium.moduleListUrl"); //$NON-NLS-1$
	}

	@Override
	protected Object[] parseReleaseObjects(Map<String, Object> updates)
	{
		if (updates != null)
		{
			// Throws ClassCastException if the value under the key is not an Object array; an
			// absent key yields null.
			return (Object[]) updates.get(MODULES);
		}
		return null;
	}
}
