/*
 * Activator for the ACS UI plugin. It keeps the shared instance and watches for project deletions
 * in the workspace. Before a project with the Node.ACS nature is deleted, it offers to remove the
 * ACS app and drops the web server registered under the project's name. The listener is added from
 * a background job at start and removed at stop.
 */
package com.solroro.titanium.acs.ui;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.internal.ui.actions.NodeACSRemoveHandler;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.IServerManager;
import com.aptana.webserver.core.WebServerCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class ACSUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.acs.ui"; //$NON-NLS-1$

	// The shared instance
	private static ACSUIPlugin plugin;
	
	/**
	 * Registered only for PRE_DELETE events, but the type is still checked before the resource is
	 * cast.
	 */
	private IResourceChangeListener resourceListener = new IResourceChangeListener(){
			public void resourceChanged(IResourceChangeEvent event){
				if(event.getType()==IResourceChangeEvent.PRE_DELETE){
					// For PRE_DELETE the event resource is the project about to be deleted.
					IProject project = (IProject)event.getResource();
					try{
						if(project.hasNature("com.solroro.titanium.acs.core.nodejsnature")){ //$NON-NLS-1$
							INodeACSManager manager = ACSCorePlugin.getDefault().getNodeACSManager();
							// A location is required because the app's service location is derived
							// from the project.
							if(manager.isACSApp(project) && project.getLocation()!=null){
								// The app is removed only if the user confirms; declining still
								// deletes the project.
								if(UIUtils.showPromptDialog(Messages.ACSUIPlugin_Remove_Title,Messages.ACSUIPlugin_Remove_Message)){
									NodeACSRemoveHandler handler = new NodeACSRemoveHandler();
									handler.removeApp(manager.getServiceLocation(project));
								}
							}
							// Server cleanup runs for every project with this nature, even when it
							// is not an ACS app or the prompt was declined.
							IServerManager serverManager  = WebServerCorePlugin.getDefault().getServerManager();
							IServer server = serverManager.findServerByName(project.getName());
							serverManager.remove(server);
						}
					}catch(Exception e){
						IdeLog.logError(ACSUIPlugin.getDefault(),e);
					}
				}
			}
			
	};
	
	/**
	 * The constructor
	 */
	public ACSUIPlugin()
	{
	}
	
	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		// Registration happens in a job rather than in start itself, so deletions before the job
		// runs are not observed.
		Job job = new Job("Adding resource change listener for Node.ACS projects"){ //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener,IResourceChangeEvent.PRE_DELETE);
				return Status.OK_STATUS;
			}};
		// Marks it as a system job, hiding it from the user's progress view.
		EclipseUtil.setSystemForJob(job);
		job.schedule();
	}
	
	@Override
	public void stop(BundleContext context) throws Exception
	{
		try {
			// The finally block still clears the shared instance and stops the bundle if removing
			// the listener throws.
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceListener);
		} finally {
			plugin = null;
			super.stop(context);
		}
	}

	/**
	 * Returns null before start and after stop.
	 */
	public static ACSUIPlugin getDefault()
	{
		return plugin;
	}
}
