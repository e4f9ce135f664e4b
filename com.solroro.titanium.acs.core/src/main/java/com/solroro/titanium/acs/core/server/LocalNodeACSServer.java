package com.solroro.titanium.acs.core.server;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSConstants;
import com.aptana.webserver.core.IServer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;

/**
 * A Node.ACS service run on this machine (acs run) on its port, a server of the web server registry. The port is
 * the one of the launch that starts it.
 */
public class LocalNodeACSServer implements IServer
{
	public static final String TYPE_ID = "com.solroro.titanium.acs.core.server.local"; //$NON-NLS-1$

	private String name;
	private IPath workingDir;
	private int port = INodeACSConstants.DEFAULT_LOCAL_SERVER_PORT;
	private Process process;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public IPath getWorkingDir()
	{
		return workingDir;
	}

	public void setWorkingDirectory(IPath workingDir)
	{
		this.workingDir = workingDir;
	}

	@Override
	public int getPort()
	{
		return port;
	}

	public URL getBaseURL()
	{
		try
		{
			return new URL("http", "localhost", port, "/"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (MalformedURLException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the service on the port of the launch's configuration, as a process of the launch; a run that is still
	 * going is stopped first.
	 */
	public void start(String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		stop(true, monitor);
		port = launch.getLaunchConfiguration().getAttribute(INodeACSConstants.ATTR_PORT, port);
		try
		{
			process = ACSCorePlugin.getDefault().getNodeACSManager().start(workingDir, port, mode, monitor);
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, ACSCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
		if (process == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, ACSCorePlugin.PLUGIN_ID,
					com.solroro.titanium.acs.core.Messages.NodeACSManager_Binary_Not_Installed));
		}
		DebugPlugin.newProcess(launch, process, name);
	}

	/** Ends the running service; false when none was running. */
	public boolean stop(boolean force, IProgressMonitor monitor)
	{
		if (process == null || !process.isAlive())
		{
			return false;
		}
		if (force)
		{
			process.destroyForcibly();
		}
		else
		{
			process.destroy();
		}
		return true;
	}
}
