/*
 * Activates the Node.ACS core bundle and keeps the plug-in-wide state. start records the singleton
 * and schedules a background job that registers two launch listeners and one server change
 * listener. stop waits for that job, removes whichever listeners were registered, logs out of a
 * manager that was created, and then clears the singleton. The manager and the Node process are
 * created lazily under the plug-in's lock. When a local Node.ACS server is removed, the listener
 * stops it. When one is updated, a job refreshes the server URL in client projects and the port in
 * matching local run and debug launch configurations.
 */
package com.solroro.titanium.acs.core;

import com.solroro.titanium.acs.core.server.LocalNodeACSServer;
import com.solroro.titanium.acs.core.server.NodeProcess;
import com.solroro.titanium.acs.internal.core.NodeACSManager;
import com.solroro.titanium.acs.internal.core.TiMobileLaunchLifecycleListener;
import com.solroro.titanium.acs.internal.core.TiMobilePackageLifecycleListener;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.IServerChangeListener;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.ServerChangeEvent;
import com.aptana.webserver.core.WebServerCorePlugin;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchesListener2;
import org.osgi.framework.BundleContext;

public class ACSCorePlugin extends Plugin
{

	public static final String PLUGIN_ID = "com.solroro.titanium.acs.core"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop's finally block, so getDefault returns null before start
	 * and after stop.
	 */
	private static ACSCorePlugin plugin;

	/**
	 * Node.ACS manager
	 */
	private NodeACSManager nodeAcsManager;

	/**
	 * Listeners
	 */
	private ServerChangeListener fServerChangeListener;
	/**
	 * Null until the init job registers it with the launch manager; stop removes it only when it
	 * is non-null.
	 */
	private ILaunchesListener2 fLaunchListener;
	private ILaunchesListener2 fPackageListener;

	/**
	 * Job that registers the listeners
	 */
	private Job fInitializer;

	/**
	 * Lazily created Node process.
	 */
	private NodeProcess nodeProcess;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set before the job is scheduled, so the job and the listeners it registers can reach
		// getDefault.
		plugin = this;

		// hook up listeners in a background job
		Job accsInitalizer = new ACCSInitializer(Messages.ACSCorePlugin_InitializingNodeACSJobName);
		// Kept so stop can cancel the job and wait for it.
		fInitializer = accsInitalizer;
		accsInitalizer.schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Each listener is removed only if it was registered. The init job may have been cancelled
		// before it ran, or may have skipped a manager that was null.
		try
		{
			// run never checks its monitor, so a job that is already running finishes its
			// registrations before join returns, and the checks below see them.
			if (fInitializer != null) {
				fInitializer.cancel();
				fInitializer.join();
				fInitializer = null;
			}

			if (fServerChangeListener != null) {
				getServerManager().removeServerChangeListener(fServerChangeListener);
				fServerChangeListener = null;
			}

			if (fLaunchListener != null) {
				getLaunchManager().removeLaunchListener(fLaunchListener);
				fLaunchListener = null;
			}

			if (fPackageListener != null) {
				getLaunchManager().removeLaunchListener(fPackageListener);
				fPackageListener = null;
			}

			// Log out of ACS!
			if (nodeAcsManager != null) {
				// Logs out only if getNodeACSManager created a manager; stop never creates one
				// just to log out.
				nodeAcsManager.logout();
				nodeAcsManager = null;
			}
		}
		finally
		{
			// Runs even if removing a listener or logging out throws, so the singleton is still
			// cleared and the superclass is still stopped.
			plugin = null;
			this.nodeProcess = null;
			super.stop(context);
		}
	}

	public static ACSCorePlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Synchronized lazy creation, so concurrent callers share one manager.
	 */
	public synchronized INodeACSManager getNodeACSManager()
	{
		if (nodeAcsManager == null) {
			nodeAcsManager = new NodeACSManager();
		}
		return nodeAcsManager;
	}

	public synchronized NodeProcess getNodeProcess()
	{
		// Because stop nulls this field, a later start begins with a new process object.
		if (nodeProcess == null) {
			nodeProcess = new NodeProcess();
		}
		return nodeProcess;
	}

	protected IServerManager getServerManager()
	{
		return WebServerCorePlugin.getDefault().getServerManager();
	}

	protected ILaunchManager getLaunchManager()
	{
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Job that hooks up listeners
	 */
	private final class ACCSInitializer extends Job
	{
		private ACCSInitializer(String name)
		{
			super(name);
			EclipseUtil.setSystemForJob(this);
		}

		/**
		 * Registers the launch and package listeners as a pair, then the server listener, each
		 * only when its manager is non-null, and always reports OK.
		 */
		protected IStatus run(IProgressMonitor monitor)
		{
			// listen to launches and packaging of Titanium mobile projects
			ILaunchManager launchManager = getLaunchManager();
			if (launchManager != null) {
				fLaunchListener = new TiMobileLaunchLifecycleListener();
				fPackageListener = new TiMobilePackageLifecycleListener();
				launchManager.addLaunchListener(fLaunchListener);
				launchManager.addLaunchListener(fPackageListener);
			}

			// listen to local custom cloud servers
			monitor.subTask(Messages.ACSCorePlugin_Local_Custom_Cloud_Servers_JobName);
			IServerManager serverManager = getServerManager();
			if (serverManager != null) {
				fServerChangeListener = new ServerChangeListener();
				serverManager.addServerChangeListener(fServerChangeListener);
			}

			return Status.OK_STATUS;
		}
	}

	/**
	 * Listener for when local ACS servers are updated or removed
	 */
	private class ServerChangeListener implements IServerChangeListener
	{

		/**
		 * Only REMOVED and UPDATED events for LocalNodeACSServer instances are handled; other
		 * kinds and other server types are ignored.
		 */
		public void configurationChanged(ServerChangeEvent event)
		{
			if (ServerChangeEvent.Kind.REMOVED == event.getKind())
			{
				IServer server = event.getServer();
				if (server instanceof LocalNodeACSServer)
				{
					// kill process
					LocalNodeACSServer accsServer = (LocalNodeACSServer) server;
					// Runs on the thread that fires the event, unlike the update path, which
					// defers its work to a job.
					accsServer.stop(true, null);
				}
			}
			else if (ServerChangeEvent.Kind.UPDATED == event.getKind())
			{
				IServer server = event.getServer();
				if (server instanceof LocalNodeACSServer)
				{
					final LocalNodeACSServer accsServer = (LocalNodeACSServer) server;
					// The workspace and launch lookups run in a job, so the listener returns
					// without waiting on them.
					Job job = new Job(Messages.ACSCorePlugin_UpdateClientURLsJobName)
					{
						@Override
						protected IStatus run(IProgressMonitor monitor)
						{
							try
							{
								// Find the project this server is associated with
								IPath workingDir = accsServer.getWorkingDir();
								// Null when the working directory is outside the workspace; there
								// is then nothing to update, and the job reports OK.
								IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(workingDir);
								if (container == null)
								{
									return Status.OK_STATUS;
								}
								IProject project = container.getProject();
								// Closed or deleted projects are skipped.
								if (project == null || !project.isAccessible())
								{
									return Status.OK_STATUS;
								}
								// The project name is passed to updateServerURL as its host
								// argument.
								String alias = project.getName();

								// update the server URL in every client project of that service project
								List<IProject> clients = getNodeACSManager().getClients(project);
								for (IProject client : clients)
								{
									getNodeACSManager().updateServerURL(alias, accsServer, client, new NullProgressMonitor());
								}

								// Update the port of the local run/debug launch configs working on this project to the
								// server's port
								ILaunchConfigurationType runLaunchConfigurationType = getLaunchManager()
										.getLaunchConfigurationType(INodeACSConstants.ID_ACCS_RUN_LOCAL_LAUNCH_CONFIGURATION_TYPE);
								ILaunchConfigurationType debugLaunchConfigurationType = getLaunchManager()
										.getLaunchConfigurationType(INodeACSConstants.ID_ACCS_DEBUG_LOCAL_LAUNCH_CONFIGURATION_TYPE);

								// Run configurations are handled first; a CoreException from them
								// skips the debug configurations.
								updateConfigurations(server, project, getLaunchManager().getLaunchConfigurations(runLaunchConfigurationType));
								updateConfigurations(server, project, getLaunchManager().getLaunchConfigurations(debugLaunchConfigurationType));
							}
							catch (CoreException e)
							{
								return e.getStatus();
							}

							return Status.OK_STATUS;
						}

						// Selects configurations whose working-directory attribute equals the
						// project location's OS string exactly. For each one whose saved port
						// differs from the server's, it schedules a delayed save. Example: a
						// config on port 8080 with the server now on 9090 gets 9090 written about
						// two seconds later.
						private void updateConfigurations(IServer server, IProject project, ILaunchConfiguration[] launchConfigurations)
								throws CoreException
						{
							for (ILaunchConfiguration launchConfig : launchConfigurations)
							{
								if (launchConfig != null)
								{
									// A project with no local location matches no configuration.
									IPath projectLocation = project.getLocation();
									if (projectLocation != null
											&& projectLocation.toOSString().equals(
													launchConfig.getAttribute(INodeACSConstants.ATTR_WORKING_DIRECTORY, "")))
									{
										final ILaunchConfigurationWorkingCopy wc = launchConfig.getWorkingCopy();
										// The -1 default means a configuration with no port
										// attribute always differs from the server's port, so it
										// is updated.
										if (wc.exists() && wc.getAttribute(INodeACSConstants.ATTR_PORT, -1) != server.getPort())
										{
											Job updateJob = new Job("Updating Node.ACS launch configuration...") //$NON-NLS-1$
											{
												@Override
												protected IStatus run(IProgressMonitor monitor)
												{
													// Update the config
													wc.setAttribute(INodeACSConstants.ATTR_PORT, server.getPort());
													try
													{
														wc.doSave();
													}
													catch (CoreException e)
													{
														// A failed save is only logged; the job still
														// reports OK.
														IdeLog.logError(ACSCorePlugin.getDefault(), e);
													}
													return Status.OK_STATUS;
												}
											};
											EclipseUtil.setSystemForJob(updateJob);
											// Delayed by 2000 ms before the working copy is
											// written.
											updateJob.schedule(2000);
											// Any later configs in this array are checked for this
											// event as well.
											continue;
										}
									}
								}
							}
						}
					};
					EclipseUtil.setSystemForJob(job);
					// Scheduled with no delay, unlike the per-configuration save jobs.
					job.schedule();
				}
			}
		}
	}

}
