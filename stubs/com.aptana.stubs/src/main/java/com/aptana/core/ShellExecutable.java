// Stand-in for the base IDE's shell helper: the environment processes are started with.
package com.aptana.core;

import org.eclipse.core.runtime.IPath;

import java.util.HashMap;
import java.util.Map;

public class ShellExecutable
{
	/** This program's own environment. */
	public static Map<String, String> getEnvironment()
	{
		return new HashMap<String, String>(System.getenv());
	}

	/** The environment processes started in this folder get: this program's own. */
	public static Map<String, String> getEnvironment(IPath workingDirectory)
	{
		return getEnvironment();
	}
}
