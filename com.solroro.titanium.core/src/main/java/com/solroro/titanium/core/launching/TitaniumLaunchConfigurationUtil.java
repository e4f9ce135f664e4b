package com.solroro.titanium.core.launching;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.model.IProcess;

import com.aptana.core.logging.IdeLog;
import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * Reads the Titanium attributes of launch configurations.
 */
public class TitaniumLaunchConfigurationUtil
{
	public static final String ATTR_PROJECT_NAME = "ATTR_PROJECT_NAME"; //$NON-NLS-1$
	public static final String ATTR_LOG_LEVEL = "ATTR_LOG_LEVEL"; //$NON-NLS-1$
	public static final String ATTR_CLEAN_BUILD = "ATTR_CLEAN_BEFORE_LAUNCH"; //$NON-NLS-1$

	/**
	 * The project the configuration launches, or null when it names none.
	 */
	public static IProject getConfigurationProject(ILaunchConfiguration configuration) throws CoreException
	{
		String name = configuration.getAttribute(ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
		return name.length() == 0 ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static LogLevel getConfigurationLogLevel(ILaunchConfiguration configuration, LogLevel defaultLevel)
	{
		try
		{
			return LogLevel.valueOf(configuration.getAttribute(ATTR_LOG_LEVEL, defaultLevel.name()));
		}
		catch (Exception e)
		{
			return defaultLevel;
		}
	}

	public static boolean getConfigurationCleanBuild(ILaunchConfiguration configuration)
	{
		try
		{
			return configuration.getAttribute(ATTR_CLEAN_BUILD, false);
		}
		catch (CoreException e)
		{
			return false;
		}
	}

	/**
	 * The Titanium launch configuration types that package an app (their ids name a packager, not a module's).
	 */
	public static List<ILaunchConfigurationType> getPackagingLaunchConfigurations()
	{
		List<ILaunchConfigurationType> types = new ArrayList<ILaunchConfigurationType>();
		for (ILaunchConfigurationType type : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes())
		{
			if (type.getIdentifier().startsWith("com.solroro.titanium.") && type.getIdentifier().contains(".packager.") //$NON-NLS-1$ //$NON-NLS-2$
					&& !type.getIdentifier().contains(".module.")) //$NON-NLS-1$
			{
				types.add(type);
			}
		}
		return types;
	}

	/**
	 * The log level a process was started with (its ATTR_LOG_LEVEL attribute, else its launch
	 * configuration's); null when neither names one.
	 */
	public static LogLevel getProcessLogLevel(IProcess process)
	{
		String name = process.getAttribute(ATTR_LOG_LEVEL);
		try
		{
			ILaunchConfiguration configuration = process.getLaunch().getLaunchConfiguration();
			if (name == null && configuration != null)
			{
				name = configuration.getAttribute(ATTR_LOG_LEVEL, (String) null);
			}
			return (name == null) ? null : LogLevel.valueOf(name);
		}
		catch (CoreException e)
		{
			return null;
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/**
	 * Terminates the running launches whose configuration type id contains the key, except the
	 * given ones.
	 */
	public static void terminateLaunches(String key, ILaunch[] exclude)
	{
		List<ILaunch> excluded = Arrays.asList(exclude);
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches())
		{
			try
			{
				ILaunchConfiguration configuration = launch.getLaunchConfiguration();
				if (!excluded.contains(launch) && !launch.isTerminated() && configuration != null
						&& configuration.getType().getIdentifier().contains(key))
				{
					launch.terminate();
				}
			}
			catch (DebugException e)
			{
				IdeLog.logError(TitaniumCorePlugin.getDefault(), e);
			}
			catch (CoreException e)
			{
				IdeLog.logError(TitaniumCorePlugin.getDefault(), e);
			}
		}
	}
}
