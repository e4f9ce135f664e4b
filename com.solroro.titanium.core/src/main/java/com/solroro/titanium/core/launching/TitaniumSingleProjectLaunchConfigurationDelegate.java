package com.solroro.titanium.core.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Base of the delegates that launch one Titanium project: the project the configuration names is
 * the one built, and searched for errors, before the launch.
 */
public abstract class TitaniumSingleProjectLaunchConfigurationDelegate extends LaunchConfigurationDelegate
{
	@Override
	protected IProject[] getBuildOrder(ILaunchConfiguration configuration, String mode) throws CoreException
	{
		return getProjectsForProblemSearch(configuration, mode);
	}

	@Override
	protected IProject[] getProjectsForProblemSearch(ILaunchConfiguration configuration, String mode)
			throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		return (project == null) ? null : new IProject[] { project };
	}

	/**
	 * Runs the builder of the given id on the project, with the build kind given.
	 */
	protected void cleanBuild(IProject project, int kind, String builderId, IProgressMonitor monitor)
			throws CoreException
	{
		project.build(kind, builderId, null, monitor);
	}
}
