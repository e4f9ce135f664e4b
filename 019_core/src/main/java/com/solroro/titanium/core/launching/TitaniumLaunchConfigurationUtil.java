package com.solroro.titanium.core.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumLaunchConfigurationUtil
{
	public static IProject getConfigurationProject(ILaunchConfiguration configuration) throws CoreException
	{
		return null;
	}

	public static LogLevel getConfigurationLogLevel(ILaunchConfiguration configuration, LogLevel defaultLevel)
	{
		return defaultLevel;
	}

	public static boolean getConfigurationCleanBuild(ILaunchConfiguration configuration)
	{
		return false;
	}
}
