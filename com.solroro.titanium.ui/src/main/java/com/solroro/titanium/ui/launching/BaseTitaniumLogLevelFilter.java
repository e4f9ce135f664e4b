package com.solroro.titanium.ui.launching;

import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.preferences.TitaniumPreferenceUtil;
import com.aptana.debug.core.ILogLevelFilter;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IProcess;

/**
 * Base class used for handle event changed that require a recalculation of the Titanium log level to emit.
 */
public abstract class BaseTitaniumLogLevelFilter implements ILogLevelFilter, IDebugEventSetListener
{
	/**
	 * lastLevel is the level of the most recent tagged line. logLevel stays null until
	 * updateLogLevel runs.
	 */
	protected LogLevel lastLevel;
	protected LogLevel logLevel;
	protected IProcess process;
	private boolean isIndependent;

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException
	{
		// Only the "process" property carries the process. Other calls are ignored and leave
		// process null.
		if ("process".equals(propertyName) && data instanceof IProcess) //$NON-NLS-1$
		{
			process = (IProcess) data;
			initLogLevel();
			// An independent launch reacts only to events from its own process, not from others in
			// the same launch.
			isIndependent = Boolean.TRUE.toString().equals(process.getAttribute("IS_INDEPENDENT_LAUNCH")); //$NON-NLS-1$
		}
	}

	/**
	 * Stores the log level set in the launch config as the preference for this process.
	 */
	protected void initLogLevel()
	{
		LogLevel configLogLevel = TitaniumLaunchConfigurationUtil.getProcessLogLevel(process);
		if (configLogLevel != null)
		{
			TitaniumPreferenceUtil.setLogLevel(process.getLabel(), configLogLevel);
		}
	}

	/**
	 * Recalculates the log level on change events and stops listening once the process terminates.
	 */
	public void handleDebugEvents(DebugEvent[] events)
	{
		for (DebugEvent event : events)
		{
			Object source = event.getSource();

			// process must be set before any event arrives.
			if (source == process || (source instanceof IProcess && ((IProcess) source).getLaunch() == process.getLaunch() && !isIndependent))
			{
				switch (event.getKind())
				{
					case DebugEvent.TERMINATE:
						// The filter stops listening once a matching process terminates.
						DebugPlugin.getDefault().removeDebugEventListener(this);
						break;
					case DebugEvent.CHANGE:
						updateLogLevel();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Recalculate the log level from the launch configuration and the preferences, using the higher of the two.
	 */
	protected void updateLogLevel()
	{
		LogLevel level = TitaniumLaunchConfigurationUtil.getProcessLogLevel(process);
		LogLevel prefLevel = TitaniumPreferenceUtil.getLogLevel(process.getLabel());

		// Info is used when neither the configuration nor the preferences give a level.
		LogLevel levelToSet = LogLevel.Info;

		if (level == null)
		{
			if (prefLevel != null)
			{
				levelToSet = prefLevel;
			}
		}
		else if (prefLevel == null)
		{
			levelToSet = level;
			// The configuration level is copied to the preferences so a later preference lookup
			// finds it.
			TitaniumPreferenceUtil.setLogLevel(process.getLabel(), levelToSet);
		}
		else
		{
			// The higher ordinal wins; for example, ordinals 3 and 1 give the level with ordinal
			// 3.
			levelToSet = (level.ordinal() > prefLevel.ordinal()) ? level : prefLevel;
		}

		logLevel = levelToSet;
	}
}
