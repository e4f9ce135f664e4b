package com.solroro.titanium.core.launching;

// Placeholder for the core type being written elsewhere; drop on merge.
public enum LogLevel
{
	Trace("trace"), Info("info"), Error("error"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String value;

	LogLevel(String value)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
