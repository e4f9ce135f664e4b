package com.solroro.titanium.core.launching;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

import com.aptana.core.util.ObjectUtil;

/**
 * A process that launches share, such as an emulator: it is started once and handed to each later
 * launch with the same configuration while it runs; another configuration ends it and starts anew.
 */
public abstract class AbstractSharedProcessLaunch
{
	private ILaunch sharedLaunch;

	protected abstract String getLabel();

	protected abstract String getLaunchConfigurationTypeId();

	/**
	 * The shared process for the project and the properties, started in run mode when none runs
	 * with the same configuration.
	 */
	public synchronized IProcess launch(IProject project, Map<String, String> properties, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		ILaunchConfigurationWorkingCopy configuration = createEmulatorLaunchConfiguration(project, properties);
		if (sharedLaunch == null || sharedLaunch.isTerminated()
				|| !sameConfiguration(sharedLaunch.getLaunchConfiguration(), configuration))
		{
			if (sharedLaunch != null && !sharedLaunch.isTerminated())
			{
				sharedLaunch.terminate();
			}
			sharedLaunch = waitForStartup(configuration.launch(ILaunchManager.RUN_MODE, monitor));
		}
		IProcess[] processes = sharedLaunch.getProcesses();
		return (processes.length == 0) ? null : processes[0];
	}

	/**
	 * Called once a new launch is made; the launch to share.
	 */
	protected ILaunch waitForStartup(ILaunch launch)
	{
		return launch;
	}

	protected ILaunchConfigurationWorkingCopy createEmulatorLaunchConfiguration(IProject project,
			Map<String, String> properties) throws CoreException
	{
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(getLaunchConfigurationTypeId());
		ILaunchConfigurationWorkingCopy workingCopy = type.newInstance(null, getLabel());
		workingCopy.setAttribute(TitaniumLaunchConfigurationUtil.ATTR_PROJECT_NAME, project.getName());
		return workingCopy;
	}

	protected boolean sameConfiguration(ILaunchConfiguration configuration, ILaunchConfiguration otherConfiguration)
			throws CoreException
	{
		return configuration != null && otherConfiguration != null
				&& configuration.getType().equals(otherConfiguration.getType());
	}

	protected boolean sameConfigurationAttribute(ILaunchConfiguration configuration,
			ILaunchConfiguration otherConfiguration, String attribute) throws CoreException
	{
		return ObjectUtil.areEqual(configuration.getAttribute(attribute, (String) null),
				otherConfiguration.getAttribute(attribute, (String) null));
	}
}
