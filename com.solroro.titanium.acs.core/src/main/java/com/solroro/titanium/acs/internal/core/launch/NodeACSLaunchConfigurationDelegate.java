/*
 * Starts a local Node ACS server for the project a launch configuration names. The server the Node
 * ACS manager finds for that project is reused. If none is found, a new one is created through the
 * web server manager, named after the project, set to the project's service location and added to
 * that manager. When the configuration yields no project, nothing is launched.
 */
package com.solroro.titanium.acs.internal.core.launch;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.core.server.LocalNodeACSServer;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.WebServerCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

@SuppressWarnings("restriction")
public class NodeACSLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate implements
		ILaunchConfigurationDelegate
{
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		if (project != null)
		{
			LocalNodeACSServer server = ACSCorePlugin.getDefault().getNodeACSManager().findServer(project);
			if (server == null)
			{
				// No server registered for this project yet; create one rooted at the service location
				IServerManager manager = WebServerCorePlugin.getDefault().getServerManager();
				// The cast throws ClassCastException if the manager returns another server type
				// for this id.
				server = (LocalNodeACSServer) manager.createServer(LocalNodeACSServer.TYPE_ID);
				server.setName(project.getName());
				IPath location = ACSCorePlugin.getDefault().getNodeACSManager().getServiceLocation(project);
				server.setWorkingDirectory(location);
				manager.add(server);
			}
			// Reached for both a found server and a newly created one; mode, launch and monitor
			// pass through unchanged.
			server.start(mode, launch, monitor);
		}

	}

	/**
	 * Returns the same manager that launch uses, though launch fetches it directly.
	 */
	protected INodeACSManager getACCSManager()
	{
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}

}
