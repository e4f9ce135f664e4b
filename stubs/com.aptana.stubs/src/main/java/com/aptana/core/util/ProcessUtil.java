// Stand-in for the base IDE's process helpers: starts processes and collects their output.
package com.aptana.core.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProcessUtil
{
	/** Starts the command in the working directory, with the extra environment added. */
	public static Process run(String command, IPath workingDir, Map<String, String> environment, String... args)
			throws IOException
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(command);
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(cmd);
		if (workingDir != null)
		{
			builder.directory(workingDir.toFile());
		}
		if (environment != null)
		{
			builder.environment().putAll(environment);
		}
		return builder.start();
	}

	/** Starts the command in the working directory. */
	public static Process run(String command, IPath workingDir, String... args) throws IOException
	{
		return run(command, workingDir, (Map<String, String>) null, args);
	}

	/** Waits up to the timeout (ms) for the process to end, and ends it if it has not (when told to). */
	public static void waitForProcess(Process process, long timeout, boolean destroy)
	{
		try
		{
			if (!process.waitFor(timeout, TimeUnit.MILLISECONDS) && destroy)
			{
				process.destroy();
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the command to its end and returns its exit code with its (trimmed) standard output and error. */
	public static IStatus runInBackground(String command, IPath workingDir, Map<String, String> environment,
			String... args)
	{
		try
		{
			ProcessStatus status = (ProcessStatus) processResult(run(command, workingDir, environment, args));
			return new ProcessStatus(status.getCode(), status.getStdOut().trim(), status.getStdErr().trim());
		}
		catch (IOException e)
		{
			return new Status(IStatus.ERROR, "com.aptana.core", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/** As above; the extra environment is taken whole, and legacy (quoting for old Windows shells) changes nothing here. */
	public static IStatus runInBackground(String command, IPath workingDir, Map<String, String> inputs,
			Map<String, String> environment, boolean legacy, String... args)
	{
		return runInBackground(command, workingDir, environment, args);
	}

	/** Waits for the process and returns its exit code with its standard output and error. */
	public static IStatus processResult(Process process)
	{
		try
		{
			CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
			String out = read(process.getInputStream());
			int exit = process.waitFor();
			return new ProcessStatus(exit, out, err.join());
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		}
	}

	/** Runs the command and returns its standard output, or null when it fails. */
	public static String outputForCommand(String command, IPath workingDir, String... args)
	{
		try
		{
			IStatus status = processResult(run(command, workingDir, null, args));
			return status.isOK() ? status.getMessage() : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	private static String read(java.io.InputStream stream)
	{
		String text = IOUtil.read(stream);
		return text == null ? StringUtil.EMPTY : text;
	}
}
