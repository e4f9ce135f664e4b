/*
 * Extends a generic new-project wizard to create Titanium projects. On finish it either hands the
 * chosen location to the Titanium import wizard, or it resolves the template and project data and
 * lets the superclass create the project. createNewProject splits progress between the superclass
 * and finalizeProjectCreation, which applies a template or Git clone, refreshes, saves user-agent
 * preferences, rewrites tiapp.xml from wizard values, writes a manifest, LICENSE and CHANGELOG,
 * and marks the build folder derived. projectData is set in performFinish and read by the finalize
 * steps, so those steps rely on performFinish having run first. Subclasses supply the project type
 * and may extend tiapp.xml values and the analytics payload.
 */
package com.solroro.titanium.ui.wizard;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.core.TiModelFactory;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.usage.TitaniumFeatureEvent;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.projects.templates.TemplateType;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.editor.common.contentassist.UserAgentManager;
import com.aptana.projects.ProjectData;
import com.aptana.projects.ProjectsPlugin;
import com.aptana.projects.wizards.AbstractNewProjectWizard;
import com.aptana.ui.util.ImageDecoratorUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.usage.StudioAnalytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public abstract class BasicNewTitaniumProjectWizard extends AbstractNewProjectWizard
{

	/**
	 * Passed as the importWizardId parameter of the workbench import command, so that command
	 * opens the Titanium import wizard directly.
	 */
	private static final String TITANIUM_IMPORT_WIZARD_ID = "com.solroro.titanium.ui.import.wizard";
	protected String[] stepNames;
	/**
	 * Filled by performFinish from the main page and null before that; getSelectedItems guards
	 * against null, but the finalize steps do not.
	 */
	protected ProjectData projectData;

	/**
	 * Created lazily by getTitaniumProject; updateTiAppXMLFile reloads it only if it already
	 * exists.
	 */
	private TitaniumProject fTitaniumProject;

	protected void initializeDefaultPageImageDescriptor()
	{
		setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(TitaniumUIPlugin
				.imageDescriptorFromPlugin("com.solroro.titanium.ui", "icons/full/wizban/mobile_proj_wiz.png"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected String getProjectCreationDescription()
	{
		return Messages.BasicNewTitaniumProjectWizard_creatingProject;
	}

	/**
	 * Synchronized so concurrent callers share one instance; it wraps whatever newProject was at
	 * the first call and is never replaced afterwards.
	 */
	protected synchronized TitaniumProject getTitaniumProject()
	{
		if (fTitaniumProject == null)
		{
			fTitaniumProject = new TitaniumProject(newProject);
		}

		return fTitaniumProject;
	}

	/**
	 * Opens the template's existing index files first and then tiapp.xml, each in an editor on the
	 * active page; a file that fails to open is logged and the remaining files still open.
	 */
	protected void openIndexFile()
	{
		List<IFile> resourcesToOpen = new ArrayList<IFile>(3);

		// When created from a template, open the template's index files that exist
		if (selectedTemplate != null)
		{
			IPath[] indexFiles = selectedTemplate.getIndexFiles();
			if (!ArrayUtil.isEmpty(indexFiles))
			{
				for (IPath path : indexFiles)
				{
					// Index paths are resolved relative to newProject, and paths whose file does
					// not exist are skipped without notice.
					IFile file = newProject.getFile(path);
					if (file.exists())
					{
						resourcesToOpen.add(file);
					}
				}
			}
		}

		// always open tiapp.xml
		IFile tiappFile = newProject.getFile("tiapp.xml");
		if (tiappFile.exists())
		{
			resourcesToOpen.add(tiappFile);
		}

		if (!CollectionsUtil.isEmpty(resourcesToOpen))
		{
			// With no active page, nothing is opened.
			IWorkbenchPage page = UIUtils.getActivePage();
			if (page != null)
			{
				for (IFile file : resourcesToOpen)
				{
					try
					{
						IDE.openEditor(page, file);
					}
					catch (PartInitException e)
					{
						IdeLog.logError(
								ProjectsPlugin.getDefault(),
								MessageFormat.format("Error opening \"{0}\" file", file.getFullPath()),
								e);
					}
				}
			}
		}
	}

	/**
	 * Searches templates of the given type for the first one whose id equals projectTemplateId;
	 * with no id or no match, selectedTemplate ends up null, which clears any earlier choice.
	 */
	protected void validateProjectTemplate(TemplateType searchType)
	{
		selectedTemplate = null;

		if (projectTemplateId != null)
		{
			List<IProjectTemplate> templates = ProjectsPlugin.getDefault().getTemplatesManager()
					.getTemplatesForType(searchType);
			for (IProjectTemplate template : templates)
			{
				if (template.getId().equals(projectTemplateId))
				{
					selectedTemplate = template;
					break;
				}
			}
		}
	}

	protected abstract String getProjectType();

	/**
	 * Sends the creation event with the type/template payload, then increments the core plugin's
	 * project counter; getTitaniumProject creates the wrapper here if needed.
	 */
	protected void sendProjectCreateEvent()
	{
		Map<String, String> payload = generatePayload();
		StudioAnalytics.getInstance().sendEvent(
				new TitaniumFeatureEvent(getProjectCreateEventName(), this.getTitaniumProject(), payload));
		TitaniumCorePlugin.incrementProjectCount();
	}

	protected String getProjectCreateEventName()
	{
		return "project.create"; //$NON-NLS-1$
	}

	protected Map<String, String> generatePayload()
	{
		// Insertion order keeps "type" ahead of "template"; for example, a template with an empty
		// id and display name Foo yields template=custom.template-Foo, and with no template only
		// the type entry is sent.
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put("type", getProjectType()); //$NON-NLS-1$
		if (selectedTemplate != null)
		{
			String id = selectedTemplate.getId();
			if (StringUtil.isEmpty(id))
			{
				properties.put("template", "custom.template-" + selectedTemplate.getDisplayName()); //$NON-NLS-1$
			}
			else
			{
				properties.put("template", id); //$NON-NLS-1$
			}
		}
		return properties;
	}
	@Override
	public boolean performFinish()
	{
		// Assumes mainPage is a BasicTitaniumProjectCreationPage; any other page type causes a
		// ClassCastException here.
		final BasicTitaniumProjectCreationPage wprojectPage = (BasicTitaniumProjectCreationPage) mainPage;
		IDialogSettings wizardSettings = getDialogSettings();
		if (wizardSettings != null)
		{
			// Settings are saved before branching, so they persist even when the import path is
			// taken.
			wprojectPage.saveSettings(wizardSettings);
		}
		
		if (wprojectPage.shouldImport()) {
			// The location is joined with the project name, so /work plus MyApp gives /work/MyApp
			// for the import wizard; returning true finishes this wizard without creating a
			// project.
			openImportWizard(wprojectPage.getLocationPath().append(wprojectPage.getProjectName()).toOSString());
			return true;
		}

		if (templatesPage != null)
		{
			// The template picked on the templates page replaces anything validateProjectTemplate
			// had set.
			selectedTemplate = templatesPage.getSelectedTemplate();
		}

		// Must be set before super.performFinish, because project creation and
		// finalizeProjectCreation read projectData.
		projectData = wprojectPage.getProjectData(true);
		// call super
		return super.performFinish();
	}
	
	/**
	 * Runs as a UI job scheduled 50 ms later, so it executes after performFinish has returned. It
	 * stores the path in the plugin's IMPORT_WIZARD_SECTION under IMPORT_PATH_INPUT for the import
	 * wizard to read, then executes the generic import command with the Titanium wizard id.
	 */
	protected void openImportWizard(final String importPath) {
		Job job = new UIJob("Opening the Titanium import wizard...") //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				IDialogSettings dialogSettings = TitaniumUIPlugin.getDefault().getDialogSettings();				
				IDialogSettings section = dialogSettings.getSection("IMPORT_WIZARD_SECTION"); //$NON-NLS-1$

				// The section is created on first use.
				if (section == null) {
					section = dialogSettings.addNewSection("IMPORT_WIZARD_SECTION"); //$NON-NLS-1$
				}

				section.put("IMPORT_PATH_INPUT", importPath); //$NON-NLS-1$

		        ICommandService commandService = (ICommandService) PlatformUI.getWorkbench().getService(ICommandService.class);
		        IHandlerService handlerService = (IHandlerService) PlatformUI.getWorkbench().getService(IHandlerService.class);

		        Command command = commandService.getCommand("org.eclipse.ui.file.import"); //$NON-NLS-1$
			        
		        // A missing command is reported as the job's error status rather than thrown.
		        if (command == null) {
	                return new Status(Status.ERROR, "com.solroro.titanium.ui", "Could not locate the import-wizard command"); //$NON-NLS-1$ //$NON-NLS-2$
		        }

		        Map<String, Object> parameters = new HashMap<String, Object>();
		        parameters.put("importWizardId", TITANIUM_IMPORT_WIZARD_ID); //$NON-NLS-1$
	 
		        // The handler service's current state is passed as the application context, so the
		        // command's enablement and handler checks can be evaluated.
		        ExecutionEvent event = new ExecutionEvent(command, parameters, null, handlerService.getCurrentState());
		        
		        try {
					// executeWithChecks throws if the command is undefined, disabled or has no
					// handler, and any such exception becomes an error status.
					command.executeWithChecks(event);
				} catch (Exception e) {
	                return new Status(Status.ERROR, "com.solroro.titanium.ui", "Could not open the import-wizard dialog", e); //$NON-NLS-1$
				}
			        
		        return Status.OK_STATUS;
			}
		};

		// A system job, so it is not shown in progress views.
		job.setSystem(true);
		job.schedule(50);
	}

	@Override
	protected IProject createNewProject(IProgressMonitor monitor) throws InvocationTargetException
	{
		// 100 units in total: 50 for the superclass creating the project and 50 for
		// finalizeProjectCreation.
		SubMonitor sub = SubMonitor.convert(monitor, Messages.BasicNewTitaniumProjectWizard_GeneratingProjectContentsMsg, 100);

		// Let super class create set of files
		IProject createProject = super.createNewProject(sub.newChild(50));
		try
		{
			finalizeProjectCreation(createProject, sub.newChild(50));
		}
		catch (Exception e)
		{
			// Finalization errors are rethrown only when the monitor is non-null and not
			// cancelled; otherwise the error is dropped and the project is returned as far as it
			// got.
			if (monitor != null && !monitor.isCanceled())
			{
				throw new InvocationTargetException(e);
			}
		}

		return createProject;
	}

	/**
	 * Hook for subclasses; returning false makes finalizeProjectCreation skip both Git cloning and
	 * template application.
	 */
	protected boolean applySourcedProjectFilesAfterProjectCreated()
	{
		return true;
	}

	/**
	 * Uses 10 units: 5 for the clone, 1 for the refresh, then 1 each after preferences, tiapp.xml,
	 * project files and text files. Order matters because the cloned or template files must be on
	 * disk and refreshed before tiapp.xml is read, and the manifest uses a GUID that tiapp.xml may
	 * have changed.
	 */
	protected void finalizeProjectCreation(IProject createProject, IProgressMonitor monitor) throws Exception,
			CoreException
	{
		SubMonitor sub = SubMonitor.convert(monitor, 10);
		if (applySourcedProjectFilesAfterProjectCreated())
		{
			if (isCloneFromGit())
			{
				// This branch handles Clone from Git case
				cloneAfter(sub.newChild(5));
			}
			else
			{

				// apply the template files, skip The project root folder
				if (selectedTemplate != null)
				{
					IStatus status = selectedTemplate.apply(newProject, false);
					if (!status.isOK())
					{
						// A failed template aborts finalization, and createNewProject wraps the
						// failure in an InvocationTargetException.
						throw new CoreException(status);
					}
				}
			}
		}
		// The full-depth refresh makes files written by the clone or template visible to the
		// exists and getFile checks that follow.
		projectData.project.refreshLocal(IResource.DEPTH_INFINITE, sub.newChild(1));
		applyPreferenceValues(projectData, getProjectType());
		sub.worked(1);
		// Rewrite the tiapp.xml file with contents from Wizard Pages, if it
		// exists!
		sub.subTask(Messages.BasicNewTitaniumProjectWizard_Subtask_finalize_project_creation);
		// Must run before createProjectFiles, because it may replace projectData.appGUID with the
		// GUID already in tiapp.xml, which the manifest then records.
		updateTiAppXMLFile(createProject);
		sub.worked(1);
		createProjectFiles(getProjectType(), sub.newChild(1));
		// Write contents for LICENSE and CHANGELOG
		writeAppTextFiles(createProject);
		sub.worked(1);
		markBuildFolderDerived(createProject);
		sub.done();
	}

	private void updateTiAppXMLFile(IProject createProject)
	{
		IFile tiAppFile = createProject.getFile("tiapp.xml"); //$NON-NLS-1$
		if (!tiAppFile.exists())
		{
			return;
		}
		try
		{
			// Syncs the workspace with disk before the model reads the file.
			tiAppFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
			ITiAppModel tiAppModel = TiModelFactory.createTiAppModel(tiAppFile.getLocation());
			// fetch values for NLS
			String publisher = System.getProperty("user.name"); //$NON-NLS-1$
			String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

			// update id, name, guid, url, publisher,
			// copyright, sdk-version
			tiAppModel.setValue(TiElementDefinition.ID, projectData.appId);
			tiAppModel.setValue(TiElementDefinition.NAME, projectData.projectName);
			// check for existing GUID. In case one exists, use it
			// instead
			// of the auto generated one for this particular project
			String existingGUID = tiAppModel.getValue(TiElementDefinition.GUID, null);
			// A null or empty GUID gets the wizard-generated one; otherwise projectData adopts the
			// file's GUID, so the manifest matches tiapp.xml.
			if (StringUtil.isEmpty(existingGUID))
			{
				tiAppModel.setValue(TiElementDefinition.GUID, projectData.appGUID);
			}
			else
			{
				projectData.appGUID = existingGUID;
			}
			tiAppModel.setValue(TiElementDefinition.URL, projectData.appURL);
			tiAppModel.setValue(TiElementDefinition.PUBLISHER, publisher);
			tiAppModel.setValue(TiElementDefinition.COPYRIGHT,
					NLS.bind(Messages.BasicNewTitaniumProjectWizard_copyright, year, publisher));
			tiAppModel.setValue(TiElementDefinition.SDK_VERSION, projectData.sdkVersion);

			// Hook to allow subclasses to add new or change existing
			// values/elements into the tiapp.xml file for their specific
			// needs.
			setExtendedTiAppModelValues(tiAppModel, projectData, getProjectType());

			String xmlContent = tiAppModel.toXML();
			// When toXML returns null, the file is left untouched and the project is not reloaded.
			if (xmlContent != null)
			{
				tiAppFile.setContents(new ByteArrayInputStream(xmlContent.getBytes("UTF-8")), IResource.NONE, null);
				// Refreshes after the write, then reloads the cached TitaniumProject so it sees
				// the new values; if none exists yet, a later getTitaniumProject reads fresh data.
				tiAppFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());

				// reload model
				if (fTitaniumProject != null)
				{
					fTitaniumProject.reload();
				}
			}
		}
		catch (Throwable e)
		{
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
		}
	}

	/**
	 * Marks the build folder as derived only when it exists and is not already derived; a missing
	 * folder is ignored.
	 */
	private void markBuildFolderDerived(IProject createProject) throws CoreException
	{
		IFolder buildFolder = createProject.getFolder("build"); //$NON-NLS-1$
		if (buildFolder.exists() && !buildFolder.isDerived())
		{
			// Mark 'build' folder as derived
			buildFolder.setDerived(true);
		}
	}

	/**
	 * Saves the selected items as a user-agent preference keyed by the first nature only; this is
	 * skipped when there are no natures or no selected items.
	 */
	protected void applyPreferenceValues(ProjectData projectData, String projectType)
	{
		String[] natures = getProjectNatures();
		List<String> selectedItems = projectData.selectedItems;

		if (!ArrayUtil.isEmpty(natures) && !CollectionsUtil.isEmpty(selectedItems))
		{

			UserAgentManager.getInstance().savePreference(
					projectData.project,
					CollectionsUtil.newTypedMap(String.class, String[].class, new Object[] { natures[0],
							selectedItems.toArray(new String[selectedItems.size()]) }));
		}
	}

	protected void createProjectFiles(String projectType, IProgressMonitor monitor) throws Exception
	{
		// Works on the java.io.File at the project location rather than through the workspace API,
		// and an existing manifest is left as it is.
		File root = newProject.getLocation().toFile();
		{
			// Always add a manifest to the project root, if it is missing
			newProject.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			File manifestFile = new File(root, "manifest"); //$NON-NLS-1$
			if (!manifestFile.exists())
			{
				// If createNewFile reports that the file could not be created, a CoreException
				// aborts finalization.
				if (!manifestFile.createNewFile())
				{
					throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.ui", //$NON-NLS-1$
							Messages.BasicNewTitaniumProjectWizard_failedCreatingManifest));
				}
				else
				{
					// populate manifest with values
					StringBuilder initialManifest = generateInitialManifest(projectData, projectType);
					String manifestContent = initialManifest.toString();
					IOUtil.write(new FileOutputStream(manifestFile), manifestContent);
				}
			}

		}
	}

	/**
	 * Writes placeholder text into LICENSE.txt and CHANGELOG.txt, overwriting existing files
	 * (keeping local history) or creating them. The bytes use the platform default charset, unlike
	 * the UTF-8 used for tiapp.xml.
	 */
	private void writeAppTextFiles(IProject createProject) throws Exception
	{
		// Now write the following text files: 'LICENSE.txt' and
		// 'CHANGELOG.txt'
		IFile licenseFile = createProject.getFile("LICENSE.txt"); //$NON-NLS-1$
		if (licenseFile.exists())
		{
			licenseFile.setContents(
					new ByteArrayInputStream(Messages.BasicNewTitaniumProjectWizard_licenseTextPlaceholder.getBytes()),
					false, true, null);
		}
		else
		{
			licenseFile.create(
					new ByteArrayInputStream(Messages.BasicNewTitaniumProjectWizard_licenseTextPlaceholder.getBytes()),
					false, null);
		}
		IFile changeLogFile = createProject.getFile("CHANGELOG.txt"); //$NON-NLS-1$
		if (changeLogFile.exists())
		{
			changeLogFile
					.setContents(
							new ByteArrayInputStream(
									Messages.BasicNewTitaniumProjectWizard_changeLogPlaceholder.getBytes()), false,
							true, null);
		}
		else
		{
			changeLogFile.create(
					new ByteArrayInputStream(Messages.BasicNewTitaniumProjectWizard_changeLogPlaceholder.getBytes()),
					false, null);
		}
	}

	/**
	 * Emits one "#key: value" line per field; for example, name MyApp with type mobile gives
	 * "#appname: MyApp", "#image: appicon.png" and "#type: mobile". Only the type "desktop" gets
	 * default_app_logo.png, and the description is always "undefined".
	 */
	protected StringBuilder generateInitialManifest(ProjectData projectData, String projectType)
	{
		StringBuilder manifest = new StringBuilder();
		manifest.append("#appname: ").append(projectData.projectName).append('\n'); //$NON-NLS-1$
		manifest.append("#publisher: ").append(System.getProperty("user.name")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		manifest.append("#url: ").append(projectData.appURL).append('\n'); //$NON-NLS-1$
		if ("desktop".equals(projectType)) //$NON-NLS-1$
		{
			manifest.append("#image: default_app_logo.png\n"); //$NON-NLS-1$
		}
		else
		{
			manifest.append("#image: appicon.png\n"); //$NON-NLS-1$
		}
		manifest.append("#appid: ").append(projectData.appId).append('\n'); //$NON-NLS-1$
		manifest.append("#desc: undefined\n"); //$NON-NLS-1$
		manifest.append("#type: ").append(projectType).append('\n'); //$NON-NLS-1$
		manifest.append("#guid: ").append(projectData.appGUID).append('\n'); //$NON-NLS-1$
		return manifest;
	}

	protected List<String> getSelectedItems()
	{
		// Returns an empty list until performFinish has set projectData.
		return projectData != null ? projectData.selectedItems : Collections.EMPTY_LIST;
	}

	/**
	 * Place holder method for subclasses to override if their particular model
	 * requires adding new/custom values to the tiapp.xml
	 * 
	 * @param tiAppModel
	 * @param projectData
	 * @param projectType
	 */
	protected void setExtendedTiAppModelValues(ITiAppModel tiAppModel, ProjectData projectData, String projectType)
	{
		// no-op
	}
}
