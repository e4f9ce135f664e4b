package com.solroro.titanium.usage;

// Placeholder for the usage type being written elsewhere; drop on merge.
public class TitaniumUsagePlugin
{
	public static void logError(String message)
	{
	}
}
