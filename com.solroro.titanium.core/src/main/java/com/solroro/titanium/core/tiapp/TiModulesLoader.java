package com.solroro.titanium.core.tiapp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.ITiModule;

/**
 * Loads the modules under <code>&lt;root&gt;/modules/&lt;platform&gt;/&lt;id&gt;/&lt;version&gt;/manifest</code>. A
 * project gives {@link ProjectTiModule}s, any other folder {@link GlobalTiModule}s.
 */
public class TiModulesLoader
{
	private final IPath root;
	private final boolean project;

	public TiModulesLoader(IPath root)
	{
		this(root, false);
	}

	public TiModulesLoader(IProject project)
	{
		this(project.getLocation(), true);
	}

	private TiModulesLoader(IPath root, boolean project)
	{
		this.root = root;
		this.project = project;
	}

	/**
	 * @return the modules by id
	 */
	public Map<String, ITiModule> getModules()
	{
		Map<String, ITiModule> modules = new LinkedHashMap<String, ITiModule>();
		File[] platforms = (root == null) ? null : root.append("modules").toFile().listFiles(File::isDirectory); //$NON-NLS-1$
		if (platforms == null)
		{
			return modules;
		}
		for (File platform : platforms)
		{
			for (File id : list(platform))
			{
				for (File version : list(id))
				{
					try
					{
						TiManifestModel manifest = new TiManifestModel(new File(version, "manifest")); //$NON-NLS-1$
						AbstractTiModule module = (AbstractTiModule) modules.get(id.getName());
						if (module == null)
						{
							module = project ? new ProjectTiModule(id.getName()) : new GlobalTiModule(id.getName());
							modules.put(id.getName(), module);
						}
						module.addVersion(platform.getName(), version.getName(), manifest.getValue("name"), //$NON-NLS-1$
								manifest.getValue("minsdk"), manifest.getValue("apiversion")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (FileNotFoundException e)
					{
						// not a module version folder
					}
				}
			}
		}
		return modules;
	}

	/**
	 * @return the modules with a version that supports the SDK version and has the module API version
	 */
	public static Map<String, ITiModule> filterModules(Map<String, ITiModule> modules, String sdkVersion,
			String moduleAPIVersion)
	{
		Map<String, ITiModule> result = new HashMap<String, ITiModule>();
		for (Map.Entry<String, ITiModule> entry : modules.entrySet())
		{
			if (!(entry.getValue() instanceof AbstractTiModule)
					|| ((AbstractTiModule) entry.getValue()).supports(sdkVersion, moduleAPIVersion))
			{
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	/**
	 * No platform is hidden from the modules table yet.
	 * 
	 * @return false
	 */
	public static boolean isHiddenPlatform(String platform)
	{
		return false;
	}

	private static File[] list(File dir)
	{
		File[] files = dir.listFiles(File::isDirectory);
		return (files == null) ? new File[0] : files;
	}
}
