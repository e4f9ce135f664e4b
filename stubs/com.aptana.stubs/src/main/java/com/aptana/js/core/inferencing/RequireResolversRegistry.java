// Stand-in for the base IDE's require resolution: the resolvers contributed to
// com.aptana.stubs.requireResolvers, asked in turn; the first that applies and finds the module wins.
package com.aptana.js.core.inferencing;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;

public class RequireResolversRegistry
{
	public static IPath resolve(String moduleId, IProject project, IPath currentDirectory, IPath indexRoot)
	{
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.aptana.stubs", "requireResolvers")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			try
			{
				AbstractRequireResolver resolver = (AbstractRequireResolver) element.createExecutableExtension("class"); //$NON-NLS-1$
				if (resolver.applies(project, currentDirectory, indexRoot))
				{
					IPath path = resolver.resolve(moduleId, project, currentDirectory, indexRoot);
					if (path != null)
					{
						return path;
					}
				}
			}
			catch (CoreException e)
			{
				IdeLog.logError(ProjectsPlugin.getDefault(), e);
			}
		}
		return null;
	}
}
