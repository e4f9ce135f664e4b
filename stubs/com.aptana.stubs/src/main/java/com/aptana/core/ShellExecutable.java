// Stand-in for the base IDE's shell helper: the environment processes are started with.
package com.aptana.core;

import java.util.HashMap;
import java.util.Map;

public class ShellExecutable
{
	/** This program's own environment. */
	public static Map<String, String> getEnvironment()
	{
		return new HashMap<String, String>(System.getenv());
	}
}
