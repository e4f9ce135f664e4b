package com.solroro.titanium.mobile.launching;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

import com.aptana.core.util.ProcessUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.cli.CommandsHelper;

/**
 * The Android Fastdev server of a project: the Titanium SDK's {@code fastdev.py start}, run by
 * Python in the project folder, which serves the project's files to the app on the emulator.
 */
public class FastDevServer
{
	private static final Map<IProject, FastDevServer> SERVERS = new HashMap<IProject, FastDevServer>();

	private Process process;

	public static synchronized FastDevServer getFastDevServer(IProject project)
	{
		FastDevServer server = SERVERS.get(project);
		if (server == null)
		{
			server = new FastDevServer();
			SERVERS.put(project, server);
		}
		return server;
	}

	/**
	 * Starts the server unless it runs, with the extra arguments (may be null) after "start", and
	 * adds its process to the launch.
	 */
	public synchronized void launch(IProject project, String[] args, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		if (process != null && process.isAlive())
		{
			return;
		}
		List<String> arguments = new ArrayList<String>();
		arguments.add(AndroidSDKTools.getAndroidFastDevToolPath(project).toOSString());
		arguments.add("start"); //$NON-NLS-1$
		if (args != null)
		{
			arguments.addAll(Arrays.asList(args));
		}
		try
		{
			process = ProcessUtil.run(CommandsHelper.getPythonPath().toOSString(), project.getLocation(), null,
					arguments.toArray(new String[arguments.size()]));
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e));
		}
		DebugPlugin.newProcess(launch, process, "Fastdev server"); //$NON-NLS-1$
	}

	/** Stops the server if it runs. */
	public synchronized void terminate()
	{
		if (process != null)
		{
			process.destroy();
			process = null;
		}
	}
}
