/*
 * Holds the manifest data of one module id as a platform-to-version-to-info map filled by
 * addVersion, and answers version queries and a JSON summary from it. Version sets are ordered
 * newest first by TiAppModelUtil's comparator, so the first element of a returned set is the
 * latest. getAPIVersion and the JSON output both rely on that order. A version passes the SDK
 * filter when it has no minsdk or when its minsdk is not above the given SDK version.
 */
package com.solroro.titanium.core.tiapp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.solroro.titanium.core.ITiModule;

/**
 * A module read from the <code>modules/&lt;platform&gt;/&lt;id&gt;/&lt;version&gt;/manifest</code> files.
 */
public abstract class AbstractTiModule implements ITiModule, JSONAware
{
	/**
	 * The manifest values of one version: minsdk and apiversion.
	 */
	static class VersionInfo
	{
		final String minSDK;
		final String apiVersion;

		VersionInfo(String minSDK, String apiVersion)
		{
			this.minSDK = minSDK;
			this.apiVersion = apiVersion;
		}
	}

	private final String id;
	private String name;
	/**
	 * platform -> version -> info
	 */
	final Map<String, Map<String, VersionInfo>> platforms = new TreeMap<String, Map<String, VersionInfo>>();

	protected AbstractTiModule(String id)
	{
		this.id = id;
	}

	void addVersion(String platform, String version, String name, String minSDK, String apiVersion)
	{
		Map<String, VersionInfo> versions = platforms.get(platform);
		if (versions == null)
		{
			versions = new HashMap<String, VersionInfo>();
			platforms.put(platform, versions);
		}
		// A repeated platform and version pair replaces the earlier info.
		versions.put(version, new VersionInfo(minSDK, apiVersion));
		// The name from the first version added wins, and later manifests with another name don't
		// change it. getName falls back to the id while the name is null.
		if (this.name == null)
		{
			this.name = name;
		}
	}

	public String getID()
	{
		return id;
	}

	public String getName()
	{
		return (name == null) ? id : name;
	}

	public String getAPIVersion()
	{
		Set<String> versions = getAllAvailableVersions();
		if (versions.isEmpty())
		{
			return null;
		}
		// The first element is the newest version across all platforms. Its apiversion comes from
		// the first platform, in TreeMap key order, that has that version, and may itself be null.
		String latest = versions.iterator().next();
		for (Map<String, VersionInfo> infos : platforms.values())
		{
			if (infos.containsKey(latest))
			{
				return infos.get(latest).apiVersion;
			}
		}
		return null;
	}

	public Set<String> getAllAvailablePlatforms()
	{
		return new TreeSet<String>(platforms.keySet());
	}

	public Set<String> getAllAvailableVersions()
	{
		return getAvailableVersions(null, null);
	}

	public Set<String> getAvailableVersions(String platform, String sdkVersion)
	{
		// The comparator is reversed, so versions come out newest first, for example 3.10.0,
		// 3.9.1, 2.0. Versions equal under the comparator, such as "1.0" and "1.0.0", collapse
		// into one entry.
		Set<String> result = new TreeSet<String>(Collections.reverseOrder(TiAppModelUtil.VERSION_COMPARATOR));
		for (Map.Entry<String, Map<String, VersionInfo>> entry : platforms.entrySet())
		{
			if (platform != null && !platform.equals(entry.getKey()))
			{
				continue;
			}
			for (Map.Entry<String, VersionInfo> version : entry.getValue().entrySet())
			{
				String minSDK = version.getValue().minSDK;
				// With sdkVersion 3.1.0, a version with minsdk 3.0.0 is kept and one with minsdk
				// 3.2.0 is dropped. A null platform or sdkVersion filters nothing on that axis.
				if (sdkVersion == null || minSDK == null || TiAppModelUtil.compareVersions(minSDK, sdkVersion) <= 0)
				{
					result.add(version.getKey());
				}
			}
		}
		return result;
	}

	/**
	 * @return true if a version supports the SDK version and has the module API version (null matches all)
	 */
	boolean supports(String sdkVersion, String apiVersion)
	{
		for (Map<String, VersionInfo> versions : platforms.values())
		{
			for (VersionInfo info : versions.values())
			{
				// Both tests must hold for the same version, not across different versions. The
				// loop returns at the first version that passes both.
				if ((sdkVersion == null || info.minSDK == null || TiAppModelUtil.compareVersions(info.minSDK,
						sdkVersion) <= 0)
						&& (apiVersion == null || info.apiVersion == null || apiVersion.equals(info.apiVersion)))
				{
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public String toJSONString()
	{
		JSONObject json = new JSONObject();
		json.put("id", getID()); //$NON-NLS-1$
		json.put("name", getName()); //$NON-NLS-1$
		json.put("type", getTypeString()); //$NON-NLS-1$
		// Platforms are copied as a list sorted by name, and versions as a list newest first.
		json.put("platforms", new ArrayList<String>(getAllAvailablePlatforms())); //$NON-NLS-1$
		json.put("versions", new ArrayList<String>(getAllAvailableVersions())); //$NON-NLS-1$
		return JSONValue.toJSONString(json);
	}

	@Override
	public String toString()
	{
		return toJSONString();
	}
}
