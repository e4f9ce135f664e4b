/*
 * Builds a new Node.ACS project from a wizard. Finishing first makes sure a user is logged in to
 * the node manager, running the login with progress and keeping the wizard open if it fails. Then
 * it hands over to the base wizard's finish. createNewProject has the node manager generate the
 * app on disk, then lets the base class create the workspace project over it. After that it
 * refreshes the project and tags its deploy type. openIndexFile then opens the service's main JS
 * file and package.json in editors.
 */
package com.solroro.titanium.acs.internal.ui.wizards;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.ui.ACSUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.projects.templates.TemplateType;
import com.aptana.core.util.ProcessStatus;
import com.aptana.deploy.preferences.DeployPreferenceUtil;
import com.aptana.projects.wizards.AbstractNewProjectWizard;
import com.aptana.projects.wizards.IWizardProjectCreationPage;
import com.aptana.ui.util.UIUtils;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

public class NewNodeACSProjectWizard extends AbstractNewProjectWizard
{
	public static final String ID = "com.aptana.ui.wizards.NewNodeJSProject"; //$NON-NLS-1$

	/**
	 * Path inside this plugin's bundle, resolved in initializeDefaultPageImageDescriptor.
	 */
	private static final String IMAGE = "icons/full/wizban/acs.png"; //$NON-NLS-1$

	/**
	 * Create the main "New Project" page.
	 */
	@Override
	protected IWizardProjectCreationPage createMainPage()
	{
		// selectedTemplate is inherited state, so the page starts with whatever template the base
		// wizard already chose.
		NewNodeACSProjectWizardPage firstPage = new NewNodeACSProjectWizardPage(
				this.selectedTemplate);
		firstPage.setTitle(Messages.NewNodeACSProjectWizard_ProjectPage_Title);
		firstPage.setDescription(Messages.NewNodeACSProjectWizard_ProjectPage_Description);
		return firstPage;
	}

	@Override
	protected TemplateType[] getProjectTemplateTypes()
	{
		return new TemplateType[] { TemplateType.ALL };
	}

	@Override
	protected String getProjectCreateEventName()
	{
		return "project.create.nodejs"; //$NON-NLS-1$
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection)
	{
		super.init(workbench, currentSelection);
		this.setWindowTitle(Messages.NewNodeACSProjectWizard_Title);
	}

	@Override
	public boolean performFinish()
	{
		// Login is attempted only when the manager has no current user; an existing session goes
		// straight to the base finish.
		if(getNodeManager().getUser()==null)
		{
			boolean success=false;
			try{
				// Fork and cancelable are both true, so the login runs off the UI thread with a
				// cancellable progress monitor while the wizard waits for it.
				getContainer().run(true,true,new IRunnableWithProgress(){
	
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException
					{
						IStatus status  = getNodeManager().login();
						if (!status.isOK())
						{
							String message=null;
							// For a ProcessStatus the process's stderr is shown instead of the
							// status message, since that is where the login command's error text
							// comes from.
							if(status instanceof ProcessStatus){
								message = ((ProcessStatus) status).getStdErr();
							} else {
								message = status.getMessage();
							}
	
							// Wrapping the failure lets the container rethrow it, so it reaches
							// the InvocationTargetException handler below and success stays false.
							throw new InvocationTargetException(new CoreException(new Status(
									IStatus.ERROR,"com.solroro.titanium.acs.ui",message))); //$NON-NLS-1$
						} 
						
					}});				
				success = true;
			}catch (InvocationTargetException e)
			{
				// The target is the CoreException built in run, and its message is bound into the
				// InternalError text.
				Throwable t = e.getTargetException();
				StatusAdapter status = new StatusAdapter(new Status(
						IStatus.ERROR,"com.solroro.titanium.acs.ui", 0, NLS.bind(Messages.NewNodeACSProjectWizard_InternalError, t.getMessage()), t));
				status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY,
						Messages.NewNodeACSProjectWizard_CreationProblem);
				// BLOCK shows a modal error dialog and LOG also records it in the error log.
				StatusManager.getManager().handle(status, StatusManager.BLOCK | StatusManager.LOG);
			}
			catch (InterruptedException e){
				// Reached when the run is interrupted or cancelled; this status is shown but not
				// logged.
				StatusManager.getManager().handle(new Status(IStatus.ERROR,"com.solroro.titanium.acs.ui", e.getMessage(),e),StatusManager.BLOCK);
			}
			// Returning false keeps the wizard open and skips project creation entirely.
			if(!success)
				return false;
		}
		return super.performFinish();
	}

	@Override
	protected void initializeDefaultPageImageDescriptor()
	{
		setDefaultPageImageDescriptor(ACSUIPlugin.imageDescriptorFromPlugin(
				ACSUIPlugin.PLUGIN_ID, IMAGE));
	}

	@Override
	protected String[] getProjectNatures()
	{
		return new String[] { "com.solroro.titanium.acs.core.nodejsnature", //$NON-NLS-1$
				"com.aptana.projects.webnature" };				 //$NON-NLS-1$
	}

	@Override
	protected String[] getProjectBuilders()
	{
		return new String[] { "com.aptana.ide.core.unifiedBuilder" }; //$NON-NLS-1$
	}

	@Override
	protected String getProjectCreationDescription()
	{
		return Messages.NewNodeACSProjectWizard_CreateOp_Title;
	}

	@Override
	protected IProject createNewProject(IProgressMonitor monitor) throws InvocationTargetException
	{
		// 100 work units, of which 80 go to the base project creation.
		SubMonitor sub = SubMonitor.convert(monitor,100);
		// The destination path is split into name and parent folder; for example, /home/u/ws/myapp
		// gives app name "myapp" and parent /home/u/ws. The manager creates the app files before
		// any workspace project exists.
		IStatus status = getNodeManager().createApp(getDestinationPath().lastSegment(),getDestinationPath().removeLastSegments(1));
		if(!status.isOK()){
			String message = status.getMessage();
			if(status instanceof ProcessStatus){
				message = ((ProcessStatus)status).getStdErr();
			}
			// A failed app creation aborts here, before the base class creates a project.
			throw new InvocationTargetException(new ExecutionException(message));
		}
		// The base class creates the Eclipse project at the same destination, over the files the
		// manager just wrote.
		IProject created = super.createNewProject(sub.newChild(80));
		try{
			// Refreshes to full depth so files the manager wrote outside the workspace API become
			// visible as resources.
			created.refreshLocal(IResource.DEPTH_INFINITE,monitor);
			// Marks the project for the ACS deploy provider so deploy actions pick it.
			DeployPreferenceUtil.setDeployType(created,"com.solroro.titanium.deploy.acs.provider");
		}catch(CoreException e){throw new InvocationTargetException(e);}
		return created;
	}
	
	protected INodeACSManager getNodeManager(){
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}
	
	@Override
	protected void openIndexFile()
	{
		IWorkbenchPage page = UIUtils.getActivePage();
		if (page == null)
		{
			return;
		}
		
		// The main JS file name is resolved against the manager's service location, not the
		// project root.
		IPath servicePath = this.getNodeManager().getServiceLocation(newProject);
		String mainFile = getNodeManager().getMainJSFile(newProject);
		IPath mainJSFile = servicePath.append(mainFile);
		// getFileForLocation returns null when the path is not inside the workspace, so the null
		// check is needed before exists().
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(mainJSFile);
		if ((file != null) && file.exists())
		{
			try
			{
				IDE.openEditor(page, file);
			}
			catch (PartInitException e)
			{
				IdeLog.logError(
						ACSUIPlugin.getDefault(),
						MessageFormat.format("Error opening file {0}", file), e); //$NON-NLS-1$
			}
		}
		// package.json is looked up at the project root and opened whether or not the main file
		// opened.
		file = newProject.getFile("package.json");
		if (file.exists())
		{
			try
			{
				IDE.openEditor(page, file);
			}
			catch (PartInitException e)
			{
				IdeLog.logError(
						ACSUIPlugin.getDefault(),
						Messages.NewNodeACSProjectWizard_ErrorOpeningPackageJSON, e);
			}
		}
	}
}
