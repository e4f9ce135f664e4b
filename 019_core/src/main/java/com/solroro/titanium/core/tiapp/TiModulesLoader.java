package com.solroro.titanium.core.tiapp;

import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.ITiModule;

/**
 * Placeholder, drop on merge: loads the modules of a modules folder; here none.
 */
public class TiModulesLoader
{
	public TiModulesLoader(IPath modulesDir)
	{
	}

	public Map<String, ITiModule> getModules()
	{
		return Collections.emptyMap();
	}

	public static Map<String, ITiModule> filterModules(Map<String, ITiModule> modules, String sdkVersion,
			String moduleAPIVersion)
	{
		return modules;
	}
}
