// Stand-in for the base IDE's configuration processor registry: the processors contributed to
// com.aptana.stubs.configurationProcessors, created once each and found by id.
package com.aptana.configurations.processor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;

public class ConfigurationProcessorsRegistry
{
	private static ConfigurationProcessorsRegistry instance;
	private final Map<String, IConfigurationProcessor> processors = new HashMap<String, IConfigurationProcessor>();

	public static synchronized ConfigurationProcessorsRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new ConfigurationProcessorsRegistry();
		}
		return instance;
	}

	public synchronized IConfigurationProcessor getConfigurationProcessor(String id)
	{
		if (!processors.containsKey(id))
		{
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
					"com.aptana.stubs", "configurationProcessors")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				if (id.equals(element.getAttribute("id"))) //$NON-NLS-1$
				{
					try
					{
						processors.put(id, (IConfigurationProcessor) element.createExecutableExtension("class")); //$NON-NLS-1$
					}
					catch (CoreException e)
					{
						IdeLog.logError(ProjectsPlugin.getDefault(), e);
					}
				}
			}
		}
		return processors.get(id);
	}
}
