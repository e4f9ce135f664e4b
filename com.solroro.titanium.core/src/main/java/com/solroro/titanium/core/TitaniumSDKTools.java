package com.solroro.titanium.core;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

import com.aptana.core.util.ProcessUtil;

/**
 * Runs the Python scripts of a Titanium SDK: args[0] is the script, the rest its arguments.
 */
public class TitaniumSDKTools
{
	public static Process run(String... args) throws IOException
	{
		return run(null, args);
	}

	public static Process run(Map<String, String> env, String... args) throws IOException
	{
		return ProcessUtil.run(TitaniumCorePlugin.getPythonScriptExecuter().getPythonPath().toOSString(), null,
				env, args);
	}

	/**
	 * The script's standard output, or null when it fails.
	 */
	public static String output(Map<String, String> env, String... args) throws IOException
	{
		IStatus status = ProcessUtil.processResult(run(env, args));
		return status.isOK() ? status.getMessage() : null;
	}
}
