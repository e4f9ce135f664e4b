/*
 * Sets up a wizard for new mobile Titanium projects and decides how each project is created and
 * configured. The main page supplies the project data. On finish, finalizeProjectCreation asks the
 * Titanium SDK's command handler to create the project. Only when that succeeds does it run the
 * inherited finalization and import content assist metadata. setExtendedTiAppModelValues writes a
 * true or false deployment-target flag for each built-in and registered platform into the tiapp
 * model. openIndexFile falls back to Resources/app.js when the template names no index files.
 */
package com.solroro.titanium.mobile.ui.wizard;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumUserManager;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.IMobilePlatformsRegistry;
import com.solroro.titanium.mobile.ContentAssistMetadataUtils;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.wizard.BasicNewTitaniumProjectWizard;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.projects.templates.TemplateType;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.projects.ProjectData;
import com.aptana.projects.wizards.IWizardProjectCreationPage;
import com.aptana.ui.util.UIUtils;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * A new project wizard
 */
public class NewMobileProjectWizard extends BasicNewTitaniumProjectWizard
{
	/**
	 * getProjectNatures returns this same array instance rather than a new one on each call.
	 */
	public static final String[] PROJECT_NATURES = new String[] {
		"com.solroro.titanium.mobile.nature", //$NON-NLS-1$
		"com.aptana.projects.webnature" //$NON-NLS-1$
	};
	
	/**
	 * Filled lazily by getProjectType and then kept, so it reflects the selection at the first
	 * call only.
	 */
	private String projectType;
	
	/**
	 * @see BasicNewTitaniumProjectWizard#createMainPage()
	 */
	@Override
	protected IWizardProjectCreationPage createMainPage()
	{
		// The page is built from the currently selected template, and the wizard's data is taken
		// from the page as soon as the page exists.
		NewMobileProjectCreationPage page = new NewMobileProjectCreationPage(selectedTemplate);
		this.data = page.getProjectData(false);
		return page;
	}
	
	/**
	 * @see com.solroro.titanium.ui.wizard.BasicNewTitaniumProjectWizard#getProjectTemplateTypes()
	 */
	@Override
	protected TemplateType[] getProjectTemplateTypes()
	{
		return new TemplateType[] { TemplateType.TITANIUM_MOBILE };
	}
	
	/**
	 * @see org.eclipse.ui.wizards.BasicNewResourceWizard#init
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection currentSelection)
	{
		super.init(workbench, currentSelection);
		this.setWindowTitle(ProjectWizardMessages.NewMobileProjectWizard_wizardTitle);
	}
	
	/**
	 * Returns "ipad" when the selected items contain "ipad" and "mobile" otherwise, for example
	 * ["iphone","ipad"] gives "ipad"; the result is cached in projectType.
	 */
	protected String getProjectType()
	{
		if (projectType == null)
		{
			List<String> items = getSelectedItems();
			projectType = items.contains("ipad") ? "ipad" //$NON-NLS-1$ //$NON-NLS-2$
					: "mobile"; //$NON-NLS-1$
		}
		return projectType;
	}
	
	@Override
	protected void finalizeProjectCreation(IProject project, IProgressMonitor monitor) throws Exception, CoreException
	{
		// Progress is split out of 100 as 5 for the handler lookup, 65 for SDK creation, 25 for
		// inherited finalization and 5 for the metadata import.
		SubMonitor sub = SubMonitor.convert(monitor, 100);
		
		// Run Titanium SDK's create commands
		ITitaniumSDKCommandsHandler commandHandler = TitaniumCorePlugin.getCommandHandler(projectData.sdkVersion);
		sub.worked(5);
		IStatus res = commandHandler.createProject(projectData, sub.newChild(65));
		// On failure, a blocking error dialog is shown with a fixed title and the method returns
		// normally; inherited finalization and the metadata import are skipped.
		if (!res.isOK())
		{
			StatusAdapter status = new StatusAdapter(res);
			status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY,
					ProjectWizardMessages.NewMobileProjectWizard_Unable_To_Create_Project);
			StatusManager.getManager().handle(status, StatusManager.BLOCK);
		}
		else
		{
			super.finalizeProjectCreation(project, sub.newChild(25));

			// Import content assist metadata into the project
			ContentAssistMetadataUtils.importContentAssistMetadata(newProject, sub.newChild(5));
		}
		
		sub.done();
	}
	
	@Override
	protected String[] getProjectBuilders()
	{
		return new String[] { "com.solroro.titanium.core.builder", "com.aptana.ide.core.unifiedBuilder" }; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	protected String[] getProjectNatures()
	{
		return PROJECT_NATURES;
	}
	
	@Override
	protected void setExtendedTiAppModelValues(ITiAppModel tiAppModel, ProjectData projectData, String projectType)
	{
		super.setExtendedTiAppModelValues(tiAppModel, projectData, projectType);
		
		String iphonePlatform = "iphone"; //$NON-NLS-1$
		String ipadPlatform = "ipad"; //$NON-NLS-1$
		String androidPlatform = "android"; //$NON-NLS-1$
		String blackberryPlatform = "blackberry"; //$NON-NLS-1$

		// setup for targets
		String iphoneTarget = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX + StringUtil.quote(iphonePlatform);
		String ipadTarget = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX + StringUtil.quote(ipadPlatform);
		String androidTarget = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
				+ StringUtil.quote(androidPlatform);
		String blackberryTarget = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
				+ StringUtil.quote(blackberryPlatform);
		
		// initialize defaults
		tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, androidTarget,
				Boolean.toString(projectData.selectedItems.contains(androidPlatform)), true);
		// Each flag is the string form of whether the platform was selected, so selectedItems
		// ["iphone","android"] gives android true, blackberry false, ipad false and iphone true.
		tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, blackberryTarget,
				Boolean.toString(projectData.selectedItems.contains(blackberryPlatform)), true);
		tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, ipadTarget,
				Boolean.toString(projectData.selectedItems.contains(ipadPlatform)), true);
		tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, iphoneTarget,
				Boolean.toString(projectData.selectedItems.contains(iphonePlatform)), true);

		// Additional platforms from the platform registry
		IMobilePlatformsRegistry manager = getPlatformManager();
		List<String> platformIds = manager.getAllPlatformIds();
		// Registered platforms use the same pattern keyed by their type; a type equal to a
		// built-in name rewrites that target with the same value.
		for (String id : platformIds)
		{
			IMobilePlatform platform = manager.getPlatformById(id);
			String platformType = platform.getType();
			String target = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX + StringUtil.quote(platformType);
			tiAppModel.setValue(TiElementDefinition.DEPLOYMENT_TARGET, target,
					Boolean.toString(projectData.selectedItems.contains(platformType)), true);
		}
		
		// The name is set only for a non-default location; otherwise whatever name the base class
		// or template wrote stays.
		if (!projectData.isDefaultLocation)
		{
			// If this isn't the default location, we need to make sure the name matches the selected name!
			tiAppModel.setValue(TiElementDefinition.NAME, projectData.projectName);
		}
	}
	
	@Override
	protected void openIndexFile()
	{
		try
		{
			// app.js is opened only when the template declares no index files; any failure is
			// logged, and the inherited openIndexFile still runs afterwards.
			if (ArrayUtil.isEmpty(selectedTemplate.getIndexFiles()))
			{
				// Open app.js as default file to edit
				IFile appJSFile = newProject.getFile("Resources/app.js"); //$NON-NLS-1$
				appJSFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
				IDE.openEditor(UIUtils.getActivePage(), appJSFile);
			}
		}
		catch (Exception e)
		{
			IdeLog.logError(MobileUIPlugin.getDefault(), "Error opening app.js", e); //$NON-NLS-1$
		}
		super.openIndexFile();
	}
	
	@Override
	protected String getProjectCreateEventName()
	{
		return "project.create.mobile"; //$NON-NLS-1$
	}

	/**
	 * Looks up the user manager from the core plugin's default instance on every call.
	 */
	protected TitaniumUserManager getUserManager()
	{
		return TitaniumCorePlugin.getDefault().getUserManager();
	}

	/**
	 * setExtendedTiAppModelValues calls this to get the registry of extra mobile platforms from
	 * the core plugin.
	 */
	protected IMobilePlatformsRegistry getPlatformManager()
	{
		return TitaniumCorePlugin.getDefault().getMobilePlatformRegistry();
	}

}
