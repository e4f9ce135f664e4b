package com.solroro.titanium.core.preferences;

import com.solroro.titanium.core.launching.LogLevel;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumPreferenceUtil
{
	public static void setLogLevel(String processLabel, LogLevel logLevel)
	{
	}
}
