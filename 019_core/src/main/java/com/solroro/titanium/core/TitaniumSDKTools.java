package com.solroro.titanium.core;

import java.io.IOException;
import java.util.Map;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumSDKTools
{
	public static Process run(Map<String, String> env, String... args) throws IOException
	{
		return null;
	}

	public static String output(Map<String, String> env, String... args) throws IOException
	{
		return null;
	}
}
