package com.solroro.titanium.core.mobile;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.tiapp.TiModulesLoader;

/**
 * An installed Titanium mobile SDK, folder &lt;sdk home&gt;/mobilesdk/&lt;os&gt;/&lt;version&gt;.
 */
public class MobileSDKEntity extends SDKEntity
{
	public MobileSDKEntity(String version, IPath path)
	{
		super(version, path);
	}

	/**
	 * The platforms this SDK builds for, from the "platforms" list of its manifest.json (e.g. iphone,
	 * android, mobileweb); empty when there is none.
	 */
	public Set<String> getSupportedSDKTypes()
	{
		Set<String> types = new HashSet<String>();
		Object platforms = getManifest(getPath()).get("platforms"); //$NON-NLS-1$
		if (platforms instanceof List)
		{
			for (Object platform : (List<?>) platforms)
			{
				types.add(String.valueOf(platform));
			}
		}
		return types;
	}

	/**
	 * The manifest.json of the SDK in that folder; empty when there is none.
	 */
	public static JSONObject getManifest(IPath sdkPath)
	{
		try (Reader reader = new FileReader(sdkPath.append("manifest.json").toFile())) //$NON-NLS-1$
		{
			Object manifest = JSONValue.parse(reader);
			if (manifest instanceof JSONObject)
			{
				return (JSONObject) manifest;
			}
		}
		catch (IOException e)
		{
			// no manifest
		}
		return new JSONObject();
	}

	/**
	 * The module API version from this SDK's version.txt, or null.
	 */
	public String getModuleAPIVersion()
	{
		return TitaniumMobileSDKLocator.getModuleAPIVersion(getPath());
	}

	/**
	 * The modules of the SDK home that fit this SDK's version and module API version, by id.
	 */
	public Map<String, ITiModule> getModules()
	{
		return TiModulesLoader.filterModules(TitaniumMobileSDKLocator.getInstance().getAvailableModules(),
				getVersion(), getModuleAPIVersion());
	}
}
