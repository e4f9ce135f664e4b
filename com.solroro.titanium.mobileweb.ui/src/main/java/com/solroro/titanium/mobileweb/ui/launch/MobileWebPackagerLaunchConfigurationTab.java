/*
 * Launch configuration tab that edits Mobile Web packaging options through a
 * MobileWebPackageComponent bound to one shared MobileWebPackageConfiguration model.
 * initializeFrom copies five stored attributes into that model and refreshes the component, and
 * performApply writes the same five keys back. updateConfiguration rebinds the model when the
 * selected project changes. A project counts as valid only if the base check passes and its tiapp
 * model lists mobileweb as a deploy target.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.ui.launching.BaseTitaniumMobileLaunchConfigurationTab;
import com.solroro.titanium.mobileweb.core.MobileWebPackageConfiguration;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
import com.solroro.titanium.mobileweb.ui.wizard.MobileWebPackageComponent;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Launch configuration tab for the Mobile Web packager.
 */
public class MobileWebPackagerLaunchConfigurationTab extends BaseTitaniumMobileLaunchConfigurationTab
{

	/**
	 * Model shared with the packaging component: the component displays it, and initializeFrom and
	 * performApply move it to and from the launch configuration.
	 */
	protected MobileWebPackageConfiguration mobileWebConfiguration;

	/**
	 * Package-private, built by the tab group; the model starts with no project until
	 * updateConfiguration binds one, and the tab listens to the component's status changes.
	 */
	MobileWebPackagerLaunchConfigurationTab()
	{
		mobileWebConfiguration = new MobileWebPackageConfiguration(null);
		packagingComponent = new MobileWebPackageComponent(mobileWebConfiguration);
		packagingComponent.addStatusCollectorListener(this);
	}

	protected void updateConfiguration()
	{
		IProject project = getSelectedProject();
		if (isProjectValid(project))
		{
			// The component is refreshed only when the selected project differs from the one
			// already bound, so reselecting the same project keeps its current contents.
			if (!project.equals(mobileWebConfiguration.getProject()))
			{
				mobileWebConfiguration.setProject(project);
				packagingComponent.refreshContents();
			}
		}
	}

	protected Group createPlatformControl(Composite parent)
	{
		Group group = super.createPlatformControl(parent);
		// The packaging controls span two columns and grab horizontal space only.
		packagingComponent.createContents(group).setLayoutData(
			GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
		return group;
	}

	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);

		try
		{
			boolean useExistingFolder = configuration.getAttribute("use_existing_folder", false); //$NON-NLS-1$
			boolean useNewProject = configuration.getAttribute("use_new_project", false);
			boolean useExistingProject = configuration.getAttribute("use_existing_project", false);
			mobileWebConfiguration.setUseExistingFolder(useExistingFolder);
			mobileWebConfiguration.setUseExistingProject(useExistingProject);
			// New project becomes the default when no mode is stored: with all three attributes
			// false, useNewProject is set to true.
			mobileWebConfiguration.setUseNewProject(useNewProject
				|| (!useExistingFolder && !useNewProject && !useExistingProject));
			// Missing name or location attributes read as empty strings.
			mobileWebConfiguration.setProjectName(configuration.getAttribute("target_project_name", "")); //$NON-NLS-1$ //$NON-NLS-2$
			mobileWebConfiguration.setProjectLocation(configuration.getAttribute("target_project_location", "")); //$NON-NLS-1$//$NON-NLS-2$

			packagingComponent.refreshContents();
		}
		catch (CoreException e)
		{
			// A failed attribute read is only logged, so the model may keep values from earlier
			// reads.
			IdeLog.logError(MobileWebUIPlugin.getDefault(), e,
				"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
		}
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);
		// The keys match those read in initializeFrom, so applied values round-trip when the tab
		// is reopened.
		configuration.setAttribute("use_existing_folder", mobileWebConfiguration.isUseExistingFolder());
		configuration.setAttribute("use_existing_project", mobileWebConfiguration.isUseExistingProject());
		configuration.setAttribute("use_new_project", mobileWebConfiguration.isUseNewProject());
		configuration.setAttribute("target_project_name", mobileWebConfiguration.getProjectName());
		configuration.setAttribute("target_project_location", mobileWebConfiguration.getProjectLocation());
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		if (!super.isProjectValid(project))
		{
			return false;
		}
		// The deploy target check reads the project's tiapp model.
		TitaniumProject titaniumProject = new TitaniumProject(project);
		// Check mobileweb enabled
		if (TiAppModelUtil.isDeployTarget(titaniumProject.getTiAppModel(), "mobileweb")) //$NON-NLS-1$
		{
			return true;
		}

		return false;
	}

	protected String getLaunchConfigurationTypeId()
	{
		// Identifies the packager launch configuration type this tab belongs to.
		return "com.solroro.titanium.mobileweb.ui.packager.launchConfigurationType"; //$NON-NLS-1$
	}

}
