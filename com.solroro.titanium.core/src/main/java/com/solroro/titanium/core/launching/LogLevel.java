package com.solroro.titanium.core.launching;

/**
 * Log levels of the Titanium CLI, least severe first. {@link #toString()} is the CLI's
 * --log-level value; {@link #name()} is what launch configurations store.
 */
public enum LogLevel
{
	Trace("trace"), Debug("debug"), Info("info"), Warn("warn"), Error("error"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private final String value;

	private LogLevel(String value)
	{
		this.value = value;
	}

	/**
	 * The level of a log tag such as "INFO" (any case), or null.
	 */
	public static LogLevel match(String tag)
	{
		for (LogLevel level : values())
		{
			if (level.value.equalsIgnoreCase(tag))
			{
				return level;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
