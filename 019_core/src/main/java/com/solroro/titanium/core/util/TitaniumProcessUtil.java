package com.solroro.titanium.core.util;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumProcessUtil
{
	public static IStatus runInBackground(String python, Map<String, String> env, String... args)
	{
		return null;
	}

	public static IStatus runInBackground(String python, IPath cwd, String... args)
	{
		return null;
	}

	public static Process run(String python, IPath cwd, String... args) throws IOException
	{
		return null;
	}

	public static Process run(String python, IPath cwd, Map<String, String> env, String[] args) throws IOException
	{
		return null;
	}

	public static String outputForCommand(String cmd, IPath cwd, String... args)
	{
		return null;
	}
}
