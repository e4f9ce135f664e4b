// Stand-in for the base IDE's log-level filter registry: reads the filters contributed to
// com.aptana.stubs.logLevelFilters (<filter id="..." class="..."/>) and makes one for each process that asks.
package com.aptana.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.model.IProcess;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;

public class LogLevelFilterManager
{
	/** A new filter of the given id for the process, or null when none is contributed under that id. */
	public ILogLevelFilter getFilter(String id, IProcess process)
	{
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.aptana.stubs.logLevelFilters")) //$NON-NLS-1$
		{
			if (id.equals(element.getAttribute("id"))) //$NON-NLS-1$
			{
				try
				{
					ILogLevelFilter filter = (ILogLevelFilter) element.createExecutableExtension("class"); //$NON-NLS-1$
					filter.setInitializationData(element, "process", process); //$NON-NLS-1$
					return filter;
				}
				catch (CoreException e)
				{
					IdeLog.logError(ProjectsPlugin.getDefault(), e);
				}
			}
		}
		return null;
	}
}
