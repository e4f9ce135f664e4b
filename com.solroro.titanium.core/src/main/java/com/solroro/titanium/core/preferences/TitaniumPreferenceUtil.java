package com.solroro.titanium.core.preferences;

import org.eclipse.core.runtime.preferences.InstanceScope;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.launching.LogLevel;

/**
 * Titanium preferences kept by the core plug-in.
 */
public class TitaniumPreferenceUtil
{
	/**
	 * Remembers the log level chosen for a process, by its label.
	 */
	public static void setLogLevel(String processLabel, LogLevel logLevel)
	{
		InstanceScope.INSTANCE.getNode(TitaniumCorePlugin.PLUGIN_ID).put("logLevel." + processLabel, logLevel.name()); //$NON-NLS-1$
	}

	/**
	 * The log level remembered for a process, by its label; null when none is.
	 */
	public static LogLevel getLogLevel(String processLabel)
	{
		String name = InstanceScope.INSTANCE.getNode(TitaniumCorePlugin.PLUGIN_ID).get("logLevel." + processLabel, null); //$NON-NLS-1$
		try
		{
			return (name == null) ? null : LogLevel.valueOf(name);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}
}
