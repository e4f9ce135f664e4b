/*
 * Handles newly added launches. For each launch, it resolves the project from the launch
 * configuration and keeps only accessible projects that have the mobile nature. It passes each
 * such launch to launched, which asks the Node.ACS manager to update the server URL in the client
 * for every referenced Node.ACS project that has a local server. Subclasses change what a launch
 * does by overriding launched. The other three listener callbacks do nothing.
 */
package com.solroro.titanium.acs.internal.core;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.core.NodeACSNature;
import com.solroro.titanium.acs.core.server.LocalNodeACSServer;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;

/**
 * When a Titanium mobile app is launched, points its tiapp.xml at the local servers of the Node.ACS services it
 * references.
 */
public class TiMobileLaunchLifecycleListener implements ILaunchesListener2
{
	public void launchesAdded(ILaunch[] launches)
	{
		for (ILaunch launch : launches)
		{
			try
			{
				// A launch with no configuration gets a null client and is skipped, so launched
				// always receives a non-null configuration.
				IProject client = launch.getLaunchConfiguration() == null ? null : TitaniumLaunchConfigurationUtil
						.getConfigurationProject(launch.getLaunchConfiguration());
				// isAccessible is tested before hasNature because hasNature throws a CoreException
				// for a closed or missing project.
				if (client == null || !client.isAccessible() || !client.hasNature("com.solroro.titanium.mobile.nature")) //$NON-NLS-1$
				{
					continue;
				}
				launched(launch, client);
			}
			catch (CoreException e)
			{
				// The error is logged for this launch only, and the loop goes on with the
				// remaining launches.
				IdeLog.logError(ACSCorePlugin.getDefault(), e);
			}
		}
	}

	/** A mobile project was launched. */
	protected void launched(ILaunch launch, IProject client) throws CoreException
	{
		INodeACSManager manager = ACSCorePlugin.getDefault().getNodeACSManager();
		for (IProject service : client.getReferencedProjects())
		{
			// A referenced project must be open and have the Node.ACS nature before the manager is
			// asked for its server; a null result skips that project.
			LocalNodeACSServer server = service.isAccessible() && service.hasNature(NodeACSNature.ID) ? manager
					.findServer(service) : null;
			if (server != null)
			{
				manager.updateServerURL(service.getName(), server, client, new NullProgressMonitor());
			}
		}
	}

	/**
	 * The server URLs are written only when a launch is added, so nothing happens on removal.
	 */
	public void launchesRemoved(ILaunch[] launches)
	{
	}

	public void launchesChanged(ILaunch[] launches)
	{
	}

	public void launchesTerminated(ILaunch[] launches)
	{
	}
}
