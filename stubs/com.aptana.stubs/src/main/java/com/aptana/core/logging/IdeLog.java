// Stand-in for the base IDE's logger: writes to the plug-in's Eclipse log.
package com.aptana.core.logging;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class IdeLog
{
	public static void logError(Plugin plugin, Throwable t)
	{
		log(plugin, IStatus.ERROR, t.getMessage(), t);
	}

	public static void logError(Plugin plugin, String message)
	{
		log(plugin, IStatus.ERROR, message, null);
	}

	public static void logError(Plugin plugin, String message, Throwable t)
	{
		log(plugin, IStatus.ERROR, message, t);
	}

	public static void log(Plugin plugin, IStatus status)
	{
		plugin.getLog().log(status);
	}

	public static void logWarning(Plugin plugin, Throwable t)
	{
		log(plugin, IStatus.WARNING, t.getMessage(), t);
	}

	public static void logWarning(Plugin plugin, String message)
	{
		log(plugin, IStatus.WARNING, message, null);
	}

	private static void log(Plugin plugin, int severity, String message, Throwable t)
	{
		if (plugin == null)
		{
			System.err.println(message);
			return;
		}
		String id = plugin.getBundle().getSymbolicName();
		plugin.getLog().log(new Status(severity, id, message == null ? String.valueOf(t) : message, t));
	}

	public static void logError(Plugin plugin, Throwable t, String scope)
	{
		log(plugin, IStatus.ERROR, null, t);
	}

	public static void logError(Plugin plugin, String message, Throwable t, String scope)
	{
		log(plugin, IStatus.ERROR, message, t);
	}

	public static void logWarning(Plugin plugin, String message, String scope)
	{
		log(plugin, IStatus.WARNING, message, null);
	}

	/**
	 * This stub writes info messages whenever it is called and ignores any scope, while the base
	 * IDE's logger writes info only when its severity setting and the scope allow it.
	 */
	public static void logInfo(Plugin plugin, String message)
	{
		log(plugin, IStatus.INFO, message, null);
	}

	public static void logInfo(Plugin plugin, String message, String scope)
	{
		log(plugin, IStatus.INFO, message, null);
	}

	public static void logInfo(Plugin plugin, String message, Throwable t, String scope)
	{
		log(plugin, IStatus.INFO, message, t);
	}

	/** A trace scope is on when its debug option is "true". */
	public static boolean isTraceEnabled(Plugin plugin, String scope)
	{
		return Boolean.parseBoolean(Platform.getDebugOption(scope));
	}

	public static void logTrace(Plugin plugin, String message, String scope)
	{
		if (isTraceEnabled(plugin, scope))
		{
			log(plugin, IStatus.INFO, message, null);
		}
	}

	public static void logError(Plugin plugin, String message, String scope)
	{
		log(plugin, IStatus.ERROR, message, null);
	}
}
