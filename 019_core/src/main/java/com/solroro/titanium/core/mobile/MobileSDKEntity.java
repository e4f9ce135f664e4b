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
		try (Reader reader = new FileReader(getPath().append("manifest.json").toFile())) //$NON-NLS-1$
		{
			Object manifest = JSONValue.parse(reader);
			if (manifest instanceof JSONObject && ((JSONObject) manifest).get("platforms") instanceof List) //$NON-NLS-1$
			{
				for (Object platform : (List<?>) ((JSONObject) manifest).get("platforms")) //$NON-NLS-1$
				{
					types.add(String.valueOf(platform));
				}
			}
		}
		catch (IOException e)
		{
			// no manifest: no platforms
		}
		return types;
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
