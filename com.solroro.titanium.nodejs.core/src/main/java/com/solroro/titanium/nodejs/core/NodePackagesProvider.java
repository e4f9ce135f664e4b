/*
 * On each call, reads every element contributed to this plug-in's nodePackages extension point
 * into a new list. Each element becomes a component built from its name, displayName and version
 * attributes.
 */
package com.solroro.titanium.nodejs.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The packages contributed to the extension point com.solroro.titanium.nodejs.core.nodePackages.
 */
class NodePackagesProvider implements INodePackagesProvider
{
	public List<NPMConfigurationComponent> getPackages()
	{
		List<NPMConfigurationComponent> packages = new ArrayList<NPMConfigurationComponent>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				NodeJSCorePlugin.PLUGIN_ID, "nodePackages")) //$NON-NLS-1$
		{
			// An attribute that a contribution leaves out comes through as null.
			packages.add(new NPMConfigurationComponent(element.getAttribute("name"), //$NON-NLS-1$
					element.getAttribute("displayName"), element.getAttribute("version"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return packages;
	}
}
