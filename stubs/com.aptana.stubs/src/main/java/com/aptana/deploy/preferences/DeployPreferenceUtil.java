// Stand-in for the base IDE's deploy settings: the id of the deploy provider a project was deployed with,
// kept in a persistent property of the project.
package com.aptana.deploy.preferences;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

public class DeployPreferenceUtil
{
	private static final QualifiedName PROVIDER = new QualifiedName("com.aptana.deploy", "provider"); //$NON-NLS-1$ //$NON-NLS-2$

	public static void setDeployType(IProject project, String providerId)
	{
		try
		{
			project.setPersistentProperty(PROVIDER, providerId);
		}
		catch (CoreException e)
		{
			IdeLog.logError(ProjectsPlugin.getDefault(), e);
		}
	}

	/** The provider id, or null when the project was never deployed. */
	public static String getDeployProviderId(IProject project)
	{
		try
		{
			return project.getPersistentProperty(PROVIDER);
		}
		catch (CoreException e)
		{
			IdeLog.logError(ProjectsPlugin.getDefault(), e);
			return null;
		}
	}
}
