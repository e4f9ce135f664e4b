// Stand-in for the base IDE's project listeners registry: reads com.aptana.stubs.projectListeners
// (listener: natureId, class).
package com.aptana.projects.listeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;

public class StudioProjectListenersManager
{
	private static final StudioProjectListenersManager INSTANCE = new StudioProjectListenersManager();

	public static StudioProjectListenersManager getManager()
	{
		return INSTANCE;
	}

	/**
	 * The listeners contributed for any of the natures.
	 */
	public IStudioProjectListener[] getProjectListeners(String[] natureIds)
	{
		List<IStudioProjectListener> listeners = new ArrayList<IStudioProjectListener>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.aptana.stubs.projectListeners")) //$NON-NLS-1$
		{
			if (Arrays.asList(natureIds).contains(element.getAttribute("natureId"))) //$NON-NLS-1$
			{
				try
				{
					listeners.add((IStudioProjectListener) element.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					IdeLog.logError(ProjectsPlugin.getDefault(), e);
				}
			}
		}
		return listeners.toArray(new IStudioProjectListener[listeners.size()]);
	}
}
