// Stand-in for the base IDE's project preview settings: the web server a project is previewed on, kept by
// name in a persistent property of the project.
package com.aptana.preview;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.WebServerCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class ProjectPreviewUtil
{
	private static final QualifiedName SERVER = new QualifiedName("com.aptana.preview", "server"); //$NON-NLS-1$ //$NON-NLS-2$

	/** The project's preview server, or null when none is set. */
	public static IServer getServerConfiguration(IProject project)
	{
		try
		{
			String name = project.getPersistentProperty(SERVER);
			return name == null ? null : WebServerCorePlugin.getDefault().getServerManager().findServerByName(name);
		}
		catch (CoreException e)
		{
			IdeLog.logError(ProjectsPlugin.getDefault(), e);
			return null;
		}
	}

	public static void setServerConfiguration(IProject project, IServer server)
	{
		try
		{
			project.setPersistentProperty(SERVER, server == null ? null : server.getName());
		}
		catch (CoreException e)
		{
			IdeLog.logError(ProjectsPlugin.getDefault(), e);
		}
	}
}
