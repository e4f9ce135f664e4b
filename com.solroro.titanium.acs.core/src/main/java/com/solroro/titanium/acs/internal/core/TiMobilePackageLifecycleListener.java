/*
 * Replaces the work of the parent listener; it does not call super, so no server URLs are updated
 * here. For launches that carry a distribution path, from a client with cloud enabled, it
 * publishes every accessible referenced Node.ACS project. Failures are logged and never thrown, so
 * packaging goes on.
 */
package com.solroro.titanium.acs.internal.core;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.core.NodeACSException;
import com.solroro.titanium.acs.core.NodeACSNature;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunch;

/**
 * When a cloud-enabled Titanium mobile app is packaged (a launch with a distribution path), publishes the Node.ACS
 * services it references, so that the packaged app finds them.
 */
public class TiMobilePackageLifecycleListener extends TiMobileLaunchLifecycleListener
{
	@Override
	protected void launched(ILaunch launch, IProject client) throws CoreException
	{
		// The configuration is non-null here because launchesAdded skips launches without one. A
		// missing attribute marks an ordinary run, which returns at once.
		if (launch.getLaunchConfiguration().getAttribute("distribute_path", (String) null) == null) //$NON-NLS-1$
		{
			return;
		}
		INodeACSManager manager = ACSCorePlugin.getDefault().getNodeACSManager();
		try
		{
			if (!manager.hasCloudEnabled(client))
			{
				return;
			}
		}
		catch (NodeACSException e)
		{
			// The manager's exception is not a CoreException, so it is logged and no publishing is
			// attempted.
			IdeLog.logError(ACSCorePlugin.getDefault(), e);
			return;
		}
		for (IProject service : client.getReferencedProjects())
		{
			if (service.isAccessible() && service.hasNature(NodeACSNature.ID))
			{
				// Each referenced service is published in turn; a failed status only logs its
				// message and the loop goes on to the next service.
				IStatus status = manager.publishApp(service, false, new NullProgressMonitor());
				if (!status.isOK())
				{
					IdeLog.logError(ACSCorePlugin.getDefault(), status.getMessage());
				}
			}
		}
	}
}
