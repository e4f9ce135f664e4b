package com.solroro.titanium.core.tiapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;

/**
 * The module elements of one module id (one row of the modules table).
 */
public class TiModuleElementCollection
{
	private final String moduleID;
	private final Set<TiModuleElement> modules = new LinkedHashSet<TiModuleElement>();

	private TiModuleElementCollection(String moduleID)
	{
		this.moduleID = moduleID;
	}

	/**
	 * Groups the elements by module id, in the order of the first element of each id.
	 */
	public static TiModuleElementCollection[] toTiModuleElementCollections(Set<TiModuleElement> elements)
	{
		Map<String, TiModuleElementCollection> collections = new LinkedHashMap<String, TiModuleElementCollection>();
		for (TiModuleElement element : elements)
		{
			TiModuleElementCollection collection = collections.get(element.getID());
			if (collection == null)
			{
				collection = new TiModuleElementCollection(element.getID());
				collections.put(element.getID(), collection);
			}
			collection.modules.add(element);
		}
		return collections.values().toArray(new TiModuleElementCollection[collections.size()]);
	}

	public String getModuleID()
	{
		return moduleID;
	}

	public Set<TiModuleElement> getModules()
	{
		return modules;
	}

	/**
	 * @return true if every element is hidden
	 */
	public boolean isHidden()
	{
		for (TiModuleElement element : modules)
		{
			if (!element.isHidden())
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the version of the element for the platform, else of an element for every platform ("*" for an
	 *         element without one, which stands for the latest), or null
	 */
	public String getVersionForPlatform(String platform)
	{
		String version = null;
		for (TiModuleElement element : modules)
		{
			if (platform.equals(element.getPlatform()))
			{
				return (element.getVersion() == null) ? "*" : element.getVersion(); //$NON-NLS-1$
			}
			if (element.getPlatform() == null)
			{
				version = (element.getVersion() == null) ? "*" : element.getVersion(); //$NON-NLS-1$
			}
		}
		return version;
	}

	/**
	 * @return the platforms the elements name
	 */
	public Set<String> getExplicitPlatforms()
	{
		Set<String> platforms = new LinkedHashSet<String>();
		for (TiModuleElement element : modules)
		{
			if (element.getPlatform() != null)
			{
				platforms.add(element.getPlatform());
			}
		}
		return platforms;
	}

	/**
	 * @return true if an element has no platform, so it applies to every platform
	 */
	public boolean hasImplicitPlatforms()
	{
		for (TiModuleElement element : modules)
		{
			if (element.getPlatform() == null)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the deploy types of the elements for the platform
	 */
	public List<DeployType> getDeploymentTypesForPlatform(String platform)
	{
		List<DeployType> types = new ArrayList<DeployType>();
		for (TiModuleElement element : modules)
		{
			if (platform.equals(element.getPlatform()) && element.getDeployType() != null)
			{
				types.add(element.getDeployType());
			}
		}
		return types;
	}
}
