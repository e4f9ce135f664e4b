/*
 * Maps each project type name to a configurator built from the extension registry, so callers can
 * list the types or look one up. Both public methods go through one synchronized lazy loader. The
 * registry is therefore read on the first call, and the cached map serves every later call.
 */
package com.solroro.titanium.core.platform;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * Reads the project type configurators contributed to com.solroro.titanium.core.platformConfigurators (elements
 * &lt;configurator type="..." class="..."/&gt;) once, on first use.
 */
public class PlatformConfiguratorManager
{
	public static final String EXTENSION_POINT_ID = TitaniumCorePlugin.PLUGIN_ID + ".platformConfigurators"; //$NON-NLS-1$

	private Map<String, IPlatformTypeConfigurator> configurators;

	public List<String> getAllPlatformTypes()
	{
		return new ArrayList<String>(getConfigurators().keySet());
	}

	public IPlatformTypeConfigurator getPlatformConfiguratorByType(String type)
	{
		return getConfigurators().get(type);
	}

	private synchronized Map<String, IPlatformTypeConfigurator> getConfigurators()
	{
		if (configurators == null)
		{
			configurators = new LinkedHashMap<String, IPlatformTypeConfigurator>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
					EXTENSION_POINT_ID))
			{
				try
				{
					// A repeated type attribute replaces the earlier configurator but keeps its
					// first position in the LinkedHashMap. A contribution whose class fails to
					// load is logged and left out, so a lookup for that type returns null.
					configurators.put(element.getAttribute("type"), //$NON-NLS-1$
							(IPlatformTypeConfigurator) element.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					TitaniumCorePlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return configurators;
	}
}
