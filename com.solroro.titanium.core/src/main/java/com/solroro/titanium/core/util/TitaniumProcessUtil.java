/*
 * Static wrappers over ProcessUtil. The run and outputForCommand overloads pass straight through,
 * while the runInBackground overloads start the process and return ProcessUtil.processResult's
 * outcome as an IStatus.
 */
package com.solroro.titanium.core.util;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.aptana.core.util.ProcessUtil;
import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * Runs commands (such as the Python interpreter with an SDK script) and gathers their results.
 */
public class TitaniumProcessUtil
{
	public static IStatus runInBackground(String command, Map<String, String> env, String... args)
	{
		// A null cwd or env is handed on to ProcessUtil unchanged, and ProcessUtil decides what it
		// means.
		return result(command, null, env, args);
	}

	public static IStatus runInBackground(String command, IPath cwd, String... args)
	{
		return result(command, cwd, null, args);
	}

	public static IStatus runInBackground(String command, IPath cwd, Map<String, String> env, String... args)
	{
		return result(command, cwd, env, args);
	}

	public static Process run(String command, IPath cwd, String... args) throws IOException
	{
		return ProcessUtil.run(command, cwd, null, args);
	}

	public static Process run(String command, IPath cwd, Map<String, String> env, String[] args) throws IOException
	{
		return ProcessUtil.run(command, cwd, env, args);
	}

	public static String outputForCommand(String command, IPath cwd, String... args)
	{
		return ProcessUtil.outputForCommand(command, cwd, args);
	}

	/**
	 * A failure to start the process does not propagate. The IOException becomes an ERROR status
	 * carrying its message and the exception, so callers of runInBackground check the status
	 * instead of catching.
	 */
	private static IStatus result(String command, IPath cwd, Map<String, String> env, String... args)
	{
		try
		{
			return ProcessUtil.processResult(ProcessUtil.run(command, cwd, env, args));
		}
		catch (IOException e)
		{
			return new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, e.getMessage(), e);
		}
	}
}
