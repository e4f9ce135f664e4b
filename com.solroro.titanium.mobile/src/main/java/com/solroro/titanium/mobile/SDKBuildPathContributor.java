/*
 * Supplies build path entries for mobile projects. Each available SDK whose api.jsca file can be
 * read gets one entry, named from that file's metadata. One final entry points at the modules
 * directory under the locator's SDK path. A failure for a single SDK is logged and skipped, so the
 * other entries are still returned.
 */
package com.solroro.titanium.mobile;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.aptana.buildpath.core.BuildPathEntry;
import com.aptana.buildpath.core.IBuildPathContributor;
import com.aptana.buildpath.core.IBuildPathEntry;
import com.aptana.core.logging.IdeLog;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class SDKBuildPathContributor implements IBuildPathContributor
{

	@Override
	public List<IBuildPathEntry> getBuildPathEntries()
	{
		TitaniumMobileSDKLocator instance = TitaniumMobileSDKLocator.getInstance();
		List<SDKEntity> sdks = instance.getAvailable();
		// The capacity is sized for one JSCA entry per SDK plus the modules entry.
		List<IBuildPathEntry> entries = new ArrayList<IBuildPathEntry>(sdks.size() + 1);
		for (SDKEntity sdk : sdks)
		{
			IPath jsca = sdk.getPath().append("api.jsca");
			File jscaFile = jsca.toFile();
			// SDKs without a readable api.jsca are skipped silently, with no log entry.
			if (jscaFile.canRead())
			{
				try
				{
					String name = ContentAssistMetadataUtils.getDisplayName(jsca);
					BuildPathEntry entry = new BuildPathEntry(name, jscaFile.toURI());
					entries.add(entry);
				}
				catch (Exception e)
				{
					// The error message names the SDK's path and version, so one bad metadata file
					// can be traced without stopping the loop.
					IdeLog.logError(MobilePlugin.getDefault(),
							MessageFormat.format(
									"Unable to generate build path entry for JSCA file in SDKEntity[path: {0}, version: {1}]",
									sdk.getPath(), sdk.getVersion()), e);
				}
			}
		}

		// The modules entry is always added, even when no SDK contributed an entry. The
		// directory's existence is not checked.
		IPath modulesDir = instance.getSDKPath().append("modules");
		BuildPathEntry entry = new BuildPathEntry(Messages.SDKBuildPathContributor_ModulesEntryName,
				modulesDir.toFile().toURI());
		entries.add(entry);

		return entries;
	}

}
