// Stand-in for the base IDE's debug core: holds the log-level filter registry.
package com.aptana.debug.core;

public class DebugCorePlugin
{
	private static final DebugCorePlugin INSTANCE = new DebugCorePlugin();
	private final LogLevelFilterManager logLevelFilterManager = new LogLevelFilterManager();

	public static DebugCorePlugin getDefault()
	{
		return INSTANCE;
	}

	public LogLevelFilterManager getLogLevelFilterManager()
	{
		return logLevelFilterManager;
	}
}
