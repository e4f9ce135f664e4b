/*
 * Describes one downloadable module release, adding a minimum SDK version to the component release
 * fields. install passes the release URL to the module updater, which deploys it into the Titanium
 * SDK root. isRelevant decides whether to offer the release. It checks the current OS, whether any
 * SDK is installed or released, and whether the installed module already reaches this version on
 * every listed platform.
 */
package com.solroro.titanium.update.module;

import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumSDKUpdater;
import com.solroro.titanium.update.TitaniumUpdatePlugin;
import com.solroro.titanium.update.component.TitaniumComponentRelease;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class TitaniumModuleRelease extends TitaniumComponentRelease
{

	private String minimumSDKVersion;

	public TitaniumModuleRelease(String name, String description, String id, List<String> platforms, List<String> os,
			String version, String url, String releaseNotesURL, String minimumSDKVersion, boolean required)
	{
		super(name, description, id, platforms, os, version, url, releaseNotesURL, required);
		this.minimumSDKVersion = minimumSDKVersion;
	}

	@Override
	public String toString()
	{
		return StringUtil.join(" ", new Object[] { getName(), os, getVersion(), getURL(), minimumSDKVersion, //$NON-NLS-1$
			String.valueOf(required) });
	}

	@Override
	public IStatus install(char[] password, IProgressMonitor monitor)
	{
		// No overwrite handler and no dialog are passed, and the status comes straight from the
		// download-and-deploy step.
		return TitaniumModuleUpdaterUtil.downloadAndInstall(new String[] { getURL() },
				TitaniumModuleUpdaterUtil.DEPLOY_TARGET.SDK, getTitaniumSDKRoot(), null, null, monitor);
	}

	@Override
	public boolean isRelevant()
	{
		// Not relevant for our current OS
		if (!os.contains(ourOS()))
		{
			return false;
		}

		// Update relevant if no sdk is available
		TitaniumMobileSDKLocator sdk = TitaniumMobileSDKLocator.getInstance();
		// With no SDK installed, the module is still offered unless the SDK release list is empty.
		// If reading that list fails, the error is logged and the module checks continue.
		if (sdk.getLatestVersion() == null)
		{
			try
			{
				List<TitaniumRelease> sdkReleases = TitaniumSDKUpdater.getInstance().getSDKReleases();
				TitaniumRelease latestSDKUpdate = (TitaniumRelease) CollectionsUtil.getFirstElement(sdkReleases);
				if (latestSDKUpdate == null)
				{
					return false;
				}
			}
			catch (CoreException e)
			{
				IdeLog.logError(TitaniumUpdatePlugin.getDefault(), e);
			}
		}

		// Verify modules
		Map<String, ITiModule> availableModules = sdk.getAvailableModules();
		ITiModule tiModule = availableModules.get(id);
		// The module checks need both an installed copy of this module and an installed SDK;
		// otherwise the release counts as relevant.
		if (tiModule != null && sdk.getLatestVersion() != null)
		{
			int matchCount = 0;
			for (String platform : platforms)
			{
				Set<String> availableVersions = tiModule.getAvailableVersions(platform,
						sdk.getLatestVersion().getVersion());
				if (!availableVersions.isEmpty())
				{
					// Compares the first version the set's iterator returns with this release. For
					// example, an installed 2.1 against release 2.0 counts as a match.
					if (VersionUtil.compareVersions(availableVersions.iterator().next(), getVersion(), false) >= 0)
					{
						matchCount++;
					}
				}
			}

			// Not relevant when every platform already has an equal or newer version. With an
			// empty platform list, 0 >= 0 also makes the release irrelevant.
			if (matchCount >= platforms.size())
			{
				return false;
			}
		}
		return true;
	}
}
