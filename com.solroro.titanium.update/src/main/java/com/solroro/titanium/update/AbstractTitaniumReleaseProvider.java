package com.solroro.titanium.update;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IOUtil;
import com.aptana.jetty.util.epl.ajax.JSON;

/**
 * Reads the releases of one type from a JSON list at {@link #getReleasesUrl()}. Each release is an object
 * with name, description, id, platforms[], os[], version, url, releaseNotes, minSDKVersion and required.
 */
public abstract class AbstractTitaniumReleaseProvider
{
	private List<TitaniumRelease> releases;

	protected abstract TitaniumRelease createTitaniumRelease(String name, String description, String id,
			List<String> platforms, List<String> os, String version, String url, String releaseNotesURL,
			String minimumSDKVersion, boolean required);

	/**
	 * The URL of the list, or null when there is none.
	 */
	protected abstract String getReleasesUrl();

	/**
	 * The release objects in the parsed list.
	 */
	protected abstract Object[] parseReleaseObjects(Map<String, Object> updates);

	/**
	 * The releases, read once until {@link #reset()}; empty when the list can't be read.
	 */
	public synchronized List<TitaniumRelease> getReleases()
	{
		if (releases == null)
		{
			releases = new ArrayList<TitaniumRelease>();
			String url = getReleasesUrl();
			if (url == null)
			{
				return releases;
			}
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setReadTimeout(10000);
				@SuppressWarnings("unchecked")
				Object[] objects = parseReleaseObjects((Map<String, Object>) JSON.parse(IOUtil.read(connection
						.getInputStream())));
				for (Object object : objects == null ? new Object[0] : objects)
				{
					@SuppressWarnings("unchecked")
					Map<String, Object> release = (Map<String, Object>) object;
					releases.add(createTitaniumRelease((String) release.get("name"), //$NON-NLS-1$
							(String) release.get("description"), (String) release.get("id"), //$NON-NLS-1$ //$NON-NLS-2$
							toList(release.get("platforms")), toList(release.get("os")), //$NON-NLS-1$ //$NON-NLS-2$
							(String) release.get("version"), (String) release.get("url"), //$NON-NLS-1$ //$NON-NLS-2$
							(String) release.get("releaseNotes"), (String) release.get("minSDKVersion"), //$NON-NLS-1$ //$NON-NLS-2$
							Boolean.TRUE.equals(release.get("required")))); //$NON-NLS-1$
				}
			}
			catch (IOException | ClassCastException e)
			{
				IdeLog.logError(TitaniumUpdatePlugin.getDefault(), "Unable to read the releases at " + url, e); //$NON-NLS-1$
			}
		}
		return releases;
	}

	public synchronized void reset()
	{
		releases = null;
	}

	private static List<String> toList(Object array)
	{
		List<String> list = new ArrayList<String>();
		for (Object item : array instanceof Object[] ? Arrays.asList((Object[]) array) : Collections.emptyList())
		{
			list.add(String.valueOf(item));
		}
		return list;
	}
}
