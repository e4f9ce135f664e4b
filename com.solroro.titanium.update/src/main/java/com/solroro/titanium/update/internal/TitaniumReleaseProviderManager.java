/*
 * Gathers releases of one type from the providers contributed to the releaseProviders extension
 * point whose type attribute equals the enum constant's name. The providers of a type are created
 * on the first getReleases call for that type and kept in a map, so later calls ask the same
 * provider objects again. resetProvider calls reset on providers that already exist and does
 * nothing for a type that has not been loaded yet. Both public methods are synchronized on the
 * manager, which guards the shared map.
 */
package com.solroro.titanium.update.internal;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.aptana.core.logging.IdeLog;
import com.solroro.titanium.update.AbstractTitaniumReleaseProvider;
import com.solroro.titanium.update.ITitaniumReleaseProviderManager;
import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumUpdatePlugin;

/**
 * The release providers contributed to the extension point releaseProviders, by type.
 */
public class TitaniumReleaseProviderManager implements ITitaniumReleaseProviderManager
{
	/**
	 * A key whose list is empty means the registry was read and had no providers for that type, so
	 * it is not read again.
	 */
	private final Map<ReleaseType, List<AbstractTitaniumReleaseProvider>> providers = new EnumMap<ReleaseType, List<AbstractTitaniumReleaseProvider>>(
			ReleaseType.class);

	private List<AbstractTitaniumReleaseProvider> getProviders(ReleaseType type)
	{
		List<AbstractTitaniumReleaseProvider> providers = new ArrayList<AbstractTitaniumReleaseProvider>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				TitaniumUpdatePlugin.PLUGIN_ID, "releaseProviders")) //$NON-NLS-1$
		{
			// Matching uses the enum constant's name: a constant named X matches only type="X". An
			// element with no type attribute gives null here and never matches.
			if (type.name().equals(element.getAttribute("type"))) //$NON-NLS-1$
			{
				try
				{
					providers.add((AbstractTitaniumReleaseProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					// A provider that fails to load is logged and skipped, and it stays missing
					// because the list is cached.
					IdeLog.logError(TitaniumUpdatePlugin.getDefault(), e);
				}
			}
		}
		return providers;
	}

	public synchronized List<TitaniumRelease> getReleases(ReleaseType type)
	{
		if (!providers.containsKey(type))
		{
			providers.put(type, getProviders(type));
		}
		List<TitaniumRelease> releases = new ArrayList<TitaniumRelease>();
		// Releases are appended in the providers' registry order, and duplicates are not removed.
		for (AbstractTitaniumReleaseProvider provider : providers.get(type))
		{
			releases.addAll(provider.getReleases());
		}
		return releases;
	}

	public synchronized void resetProvider(ReleaseType type)
	{
		if (providers.containsKey(type))
		{
			for (AbstractTitaniumReleaseProvider provider : providers.get(type))
			{
				provider.reset();
			}
		}
	}
}
