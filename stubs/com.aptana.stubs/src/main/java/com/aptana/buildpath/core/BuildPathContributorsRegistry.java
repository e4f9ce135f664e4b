// Stand-in for the base IDE's build path manager: the entries of every contributor to
// com.aptana.stubs.buildPathContributors, asked again on each call.
package com.aptana.buildpath.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;

public class BuildPathContributorsRegistry
{
	public static List<IBuildPathEntry> getBuildPathEntries()
	{
		List<IBuildPathEntry> entries = new ArrayList<IBuildPathEntry>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.aptana.stubs", "buildPathContributors")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			try
			{
				entries.addAll(((IBuildPathContributor) element.createExecutableExtension("class")) //$NON-NLS-1$
						.getBuildPathEntries());
			}
			catch (CoreException e)
			{
				IdeLog.logError(ProjectsPlugin.getDefault(), e);
			}
		}
		return entries;
	}
}
