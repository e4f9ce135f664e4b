/*
 * Holds the one started plug-in instance, builds the release provider manager when it is first
 * asked for, and looks up release notes providers contributed to this plug-in's extension point.
 * getDefault gives null before start and after stop, so callers such as
 * TitaniumRelease.getReleaseNotesURL need the bundle to be started.
 */
package com.solroro.titanium.update;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.aptana.core.logging.IdeLog;
import com.solroro.titanium.update.internal.TitaniumReleaseProviderManager;

/**
 * The update plug-in: Titanium SDK, Node.js, npm package, module and component updates.
 */
public class TitaniumUpdatePlugin extends AbstractUIPlugin
{
	/**
	 * Also the namespace of the releaseNotesProviders and releaseProviders extension points read
	 * here and in TitaniumReleaseProviderManager.
	 */
	public static final String PLUGIN_ID = "com.solroro.titanium.update"; //$NON-NLS-1$

	private static TitaniumUpdatePlugin plugin;

	private ITitaniumReleaseProviderManager releaseProviderManager;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static TitaniumUpdatePlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Synchronized so that two threads calling at once share one manager; later calls get the same
	 * object back.
	 */
	public synchronized ITitaniumReleaseProviderManager getTitaniumReleaseProviderManager()
	{
		if (releaseProviderManager == null)
		{
			releaseProviderManager = new TitaniumReleaseProviderManager();
		}
		return releaseProviderManager;
	}

	/**
	 * The release notes provider contributed for releases of this name (extension point releaseNotesProviders),
	 * or null.
	 */
	public GitHubReleaseNotesProvider getReleaseNotesProvider(String releaseName)
	{
		// The registry is read on every call and a new provider object is created for each match,
		// so nothing is cached between calls.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID,
				"releaseNotesProviders")) //$NON-NLS-1$
		{
			// The match is exact and case-sensitive; the first element with this name whose class
			// can be created is returned.
			if (element.getAttribute("releaseName").equals(releaseName)) //$NON-NLS-1$
			{
				try
				{
					return (GitHubReleaseNotesProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					// A contribution that fails to load is logged and the search goes on to later
					// elements with the same name.
					IdeLog.logError(this, e);
				}
			}
		}
		return null;
	}
}
