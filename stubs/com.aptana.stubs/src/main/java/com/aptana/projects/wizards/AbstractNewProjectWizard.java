// Stand-in for the base IDE's new-project wizard: a template page and the product's main page, then creates the
// project with the wizard's natures and builders and hands over to the product's hooks.
package com.aptana.projects.wizards;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.projects.templates.TemplateType;
import com.aptana.projects.ProjectData;
import com.aptana.projects.ProjectsPlugin;

public abstract class AbstractNewProjectWizard extends BasicNewResourceWizard
{
	protected IWizardProjectCreationPage mainPage;
	protected ProjectTemplateSelectionPage templatesPage;
	protected IProjectTemplate selectedTemplate;
	protected String projectTemplateId;
	protected IProject newProject;
	protected ProjectData data;
	private IProject projectHandle;
	private URI projectLocation;
	private org.eclipse.core.runtime.IPath destinationPath;

	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection)
	{
		super.init(workbench, currentSelection);
		setNeedsProgressMonitor(true);
		if (projectTemplateId != null)
		{
			for (TemplateType type : getProjectTemplateTypes())
			{
				validateProjectTemplate(type);
			}
		}
	}

	@Override
	public void addPages()
	{
		super.addPages();
		templatesPage = new ProjectTemplateSelectionPage(getProjectTemplateTypes());
		addPage(templatesPage);
		mainPage = createMainPage();
		addPage(mainPage);
	}

	@Override
	protected void initializeDefaultPageImageDescriptor()
	{
	}

	protected abstract IWizardProjectCreationPage createMainPage();

	protected abstract TemplateType[] getProjectTemplateTypes();

	protected String[] getProjectNatures()
	{
		return new String[0];
	}

	protected String[] getProjectBuilders()
	{
		return new String[0];
	}

	protected String getProjectCreationDescription()
	{
		return "Creating the project"; //$NON-NLS-1$
	}

	protected void validateProjectTemplate(TemplateType searchType)
	{
	}

	protected boolean isCloneFromGit()
	{
		return false;
	}

	protected void cloneAfter(IProgressMonitor monitor) throws Exception
	{
	}

	protected void openIndexFile()
	{
	}

	protected void sendProjectCreateEvent()
	{
		if (getProjectCreateEventName() != null)
		{
			com.aptana.usage.StudioAnalytics.getInstance().sendEvent(new com.aptana.usage.FeatureEvent(
					getProjectCreateEventName(), java.util.Collections.singletonMap("name", newProject.getName()))); //$NON-NLS-1$
		}
	}

	/** The analytics event sent once the project is created; none when null. */
	protected String getProjectCreateEventName()
	{
		return null;
	}

	/** The folder the new project goes into. */
	protected org.eclipse.core.runtime.IPath getDestinationPath()
	{
		return destinationPath;
	}

	@Override
	public boolean performFinish()
	{
		// read on the UI thread: the project is created on another
		projectHandle = mainPage.getProjectHandle();
		projectLocation = mainPage.useDefaults() ? null : mainPage.getLocationURI();
		destinationPath = mainPage.useDefaults() ? mainPage.getLocationPath().append(projectHandle.getName())
				: mainPage.getLocationPath();
		try
		{
			getContainer().run(true, true, new WorkspaceModifyOperation()
			{
				@Override
				protected void execute(IProgressMonitor monitor) throws InvocationTargetException
				{
					newProject = createNewProject(monitor);
				}
			});
		}
		catch (InvocationTargetException e)
		{
			Throwable cause = e.getCause() == null ? e : e.getCause();
			IdeLog.logError(ProjectsPlugin.getDefault(), cause);
			ErrorDialog.openError(getShell(), getWindowTitle(), cause.getMessage(), cause instanceof CoreException
					? ((CoreException) cause).getStatus()
					: new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, "com.aptana.stubs", //$NON-NLS-1$
							String.valueOf(cause), cause));
			return false;
		}
		catch (InterruptedException e)
		{
			return false;
		}
		if (newProject == null)
		{
			return false;
		}
		selectAndReveal(newProject);
		openIndexFile();
		sendProjectCreateEvent();
		return true;
	}

	/** Creates and opens the project where the main page says, with the wizard's natures and builders. */
	protected IProject createNewProject(IProgressMonitor monitor) throws InvocationTargetException
	{
		SubMonitor sub = SubMonitor.convert(monitor, getProjectCreationDescription(), 2);
		IProject project = projectHandle;
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		description.setLocationURI(projectLocation);
		description.setNatureIds(getProjectNatures());
		String[] builderIds = getProjectBuilders();
		ICommand[] builders = new ICommand[builderIds.length];
		for (int i = 0; i < builderIds.length; i++)
		{
			builders[i] = description.newCommand();
			builders[i].setBuilderName(builderIds[i]);
		}
		description.setBuildSpec(builders);
		try
		{
			// This stub only creates and opens an empty project with the wizard's natures and
			// builders. The base IDE's wizard also puts the chosen template's files into the new
			// project. Nothing in this class reads the template page's choice or applies
			// selectedTemplate.
			project.create(description, sub.newChild(1));
			project.open(sub.newChild(1));
		}
		catch (CoreException e)
		{
			throw new InvocationTargetException(e);
		}
		newProject = project;
		return project;
	}
}
