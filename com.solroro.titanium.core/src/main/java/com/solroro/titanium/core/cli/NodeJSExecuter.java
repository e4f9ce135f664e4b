package com.solroro.titanium.core.cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.user.TitaniumUser;

/**
 * Finds the Node.js Titanium CLI ("titanium" on the PATH) and runs it, logged in as the signed-in
 * user where asked.
 */
public class NodeJSExecuter
{
	private static final String CLI_NAME = "titanium"; //$NON-NLS-1$
	private static final String[] QUIET_FLAGS = { "--no-banner", "--no-colors", "--no-prompt" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private IPath cliPath;
	private boolean loggedIn;

	/**
	 * The titanium CLI found on the PATH (or /usr/local/bin), or null when there is none. A found path
	 * is kept; a miss is looked up again next time.
	 */
	public synchronized IPath getCLIPath()
	{
		if (cliPath == null)
		{
			List<String> dirs = new ArrayList<String>();
			String path = System.getenv("PATH"); //$NON-NLS-1$
			if (path != null)
			{
				dirs.addAll(Arrays.asList(path.split(File.pathSeparator)));
			}
			dirs.add("/usr/local/bin"); //$NON-NLS-1$
			for (String dir : dirs)
			{
				File file = new File(dir, CLI_NAME);
				if (file.isFile() && file.canExecute())
				{
					cliPath = Path.fromOSString(file.getAbsolutePath());
					break;
				}
			}
		}
		return cliPath;
	}

	/**
	 * Starts the CLI.
	 * 
	 * @param loginIfNecessary
	 *            log the CLI in as the signed-in user first, if it isn't yet
	 * @param env
	 *            variables added to this program's environment, or null
	 * @param cwd
	 *            working folder, or null for this program's
	 * @param quiet
	 *            put --no-banner --no-colors --no-prompt before the arguments
	 * @throws CoreException
	 *             when there is no CLI, the login fails or the process can't start
	 */
	public Process run(boolean loginIfNecessary, Map<String, String> env, IPath cli, IPath cwd, boolean quiet,
			String... args) throws CoreException
	{
		if (cli == null)
		{
			throw new CoreException(error("Could not locate the Titanium CLI", null)); //$NON-NLS-1$
		}
		if (loginIfNecessary && !loggedIn)
		{
			IStatus status = login();
			if (!status.isOK())
			{
				throw new CoreException(status);
			}
		}
		List<String> command = new ArrayList<String>();
		command.add(cli.toOSString());
		if (quiet)
		{
			command.addAll(Arrays.asList(QUIET_FLAGS));
		}
		command.addAll(Arrays.asList(args));
		ProcessBuilder builder = new ProcessBuilder(command);
		if (cwd != null)
		{
			builder.directory(cwd.toFile());
		}
		TitaniumUser user = getSignedInUser();
		if (user != null && user.getPassword() != null && user.getPassword().length() > 0)
		{
			builder.environment().put("textToObfuscate", user.getPassword()); //$NON-NLS-1$
		}
		if (env != null)
		{
			builder.environment().putAll(env);
		}
		try
		{
			return builder.start();
		}
		catch (IOException e)
		{
			throw new CoreException(error(e.getMessage(), e));
		}
	}

	/**
	 * Same as {@link #run(boolean, Map, IPath, IPath, boolean, String...)} with no extra environment and the
	 * quiet flags.
	 */
	public Process run(boolean loginIfNecessary, IPath cli, IPath cwd, String[] args) throws CoreException
	{
		return run(loginIfNecessary, null, cli, cwd, true, args);
	}

	/**
	 * Runs the CLI logged in and waits for it. OK carries the standard output as message; ERROR the
	 * error output (or the standard output when that is empty).
	 */
	public IStatus runCommandLoggedIn(IPath cli, IPath cwd, String[] args)
	{
		return runCommand(true, cli, cwd, args);
	}

	/**
	 * Like {@link #runCommandLoggedIn(IPath, IPath, String[])} with the CLI found by {@link #getCLIPath()}, not
	 * logging in.
	 */
	public IStatus runCommandWithNoLogin(IPath cwd, String... args)
	{
		return runCommand(false, getCLIPath(), cwd, args);
	}

	/**
	 * Logs the CLI in as the signed-in user. Without a signed-in user whose password is known (a user
	 * restored from an earlier start has none) the CLI is left as it is.
	 */
	public synchronized IStatus login()
	{
		TitaniumUser user = getSignedInUser();
		if (user == null || user.getPassword() == null || user.getPassword().length() == 0)
		{
			return Status.OK_STATUS;
		}
		IStatus status = runCommandWithNoLogin(Path.ROOT, "login", user.getUsername(), user.getPassword()); //$NON-NLS-1$
		loggedIn = status.isOK();
		return status;
	}

	public synchronized IStatus logout()
	{
		loggedIn = false;
		return runCommandWithNoLogin(Path.ROOT, "logout"); //$NON-NLS-1$
	}

	private IStatus runCommand(boolean loginIfNecessary, IPath cli, IPath cwd, String[] args)
	{
		try
		{
			Process process = run(loginIfNecessary, null, cli, cwd, true, args);
			process.getOutputStream().close();
			final ByteArrayOutputStream err = new ByteArrayOutputStream();
			final InputStream errStream = process.getErrorStream();
			Thread errReader = new Thread("Titanium CLI error reader") //$NON-NLS-1$
			{
				public void run()
				{
					try
					{
						errStream.transferTo(err);
					}
					catch (IOException e)
					{
						// the process ended
					}
				}
			};
			errReader.start();
			String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			int exit = process.waitFor();
			errReader.join();
			if (exit == 0)
			{
				return new Status(IStatus.OK, TitaniumCorePlugin.PLUGIN_ID, out);
			}
			String errText = err.toString(StandardCharsets.UTF_8).trim();
			return new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, exit, errText.length() > 0 ? errText : out,
					null);
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
		catch (IOException e)
		{
			return error(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return Status.CANCEL_STATUS;
		}
	}

	private static TitaniumUser getSignedInUser()
	{
		TitaniumCorePlugin plugin = TitaniumCorePlugin.getDefault();
		return plugin == null ? null : plugin.getUserManager().getSignedInUser();
	}

	private static IStatus error(String message, Throwable e)
	{
		return new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, message, e);
	}
}
