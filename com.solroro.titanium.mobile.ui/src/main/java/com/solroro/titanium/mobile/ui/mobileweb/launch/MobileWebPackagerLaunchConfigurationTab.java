/*
 * Launch tab that edits where a mobile web package is written: to a new project, an existing
 * project or an existing folder, with a target name and location. A single package configuration
 * object is shared with the packaging component built in the constructor. initializeFrom copies
 * the stored attributes into it and refreshes the component, and performApply writes the same five
 * attributes back. updateConfiguration moves the object to a newly selected project.
 */
package com.solroro.titanium.mobile.ui.mobileweb.launch;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.mobileweb.MobileWebPackageConfiguration;
import com.solroro.titanium.mobile.ui.launching.BaseTitaniumMobileLaunchConfigurationTab;
import com.solroro.titanium.mobile.ui.mobileweb.wizard.MobileWebPackageComponent;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class MobileWebPackagerLaunchConfigurationTab extends BaseTitaniumMobileLaunchConfigurationTab
{

	/**
	 * This starts with a null project, and updateConfiguration sets the project once a valid one
	 * is selected.
	 */
	protected MobileWebPackageConfiguration mobileWebConfiguration;

	MobileWebPackagerLaunchConfigurationTab()
	{
		super();

		this.mobileWebConfiguration = new MobileWebPackageConfiguration(null);
		packagingComponent = new MobileWebPackageComponent(this.mobileWebConfiguration);
		// The tab listens for status changes reported by the component.
		packagingComponent.addStatusCollectorListener(this);
	}

	@Override
	protected Group createPlatformControl(Composite parent)
	{
		Group main = super.createPlatformControl(parent);

		Control control = packagingComponent.createContents(main);
		// The component spans both columns of the platform group and grows horizontally only.
		control.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());

		return main;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);

		try
		{
			boolean reuseProject = configuration.getAttribute("use_existing_folder", false); //$NON-NLS-1$
			boolean useNewProject = configuration.getAttribute("use_new_project", false); //$NON-NLS-1$
			boolean useExternalProject = configuration.getAttribute("use_existing_project", //$NON-NLS-1$
					false);

			mobileWebConfiguration.setUseExistingFolder(reuseProject);
			mobileWebConfiguration.setUseExistingProject(useExternalProject);
			// When none of the three flags is stored, a new project is chosen. For example, all
			// three false gives use_new_project true.
			mobileWebConfiguration.setUseNewProject(useNewProject || (!reuseProject && !useNewProject && !useExternalProject));
			mobileWebConfiguration.setProjectName(configuration.getAttribute(
					"target_project_name", "")); //$NON-NLS-1$ //$NON-NLS-2$
			mobileWebConfiguration.setProjectLocation(configuration.getAttribute(
					"target_project_location", "")); //$NON-NLS-1$ //$NON-NLS-2$

			packagingComponent.refreshContents();
		}
		catch (CoreException e)
		{
			// If reading fails, the error is logged and the component is not refreshed, so it
			// keeps its previous values.
			IdeLog.logError(MobilePlugin.getDefault(),
					e,
					"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.debug.ui.ILaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy
	 * )
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);

		configuration.setAttribute("use_existing_folder", //$NON-NLS-1$
				mobileWebConfiguration.isUseExistingFolder());
		configuration.setAttribute("use_existing_project", //$NON-NLS-1$
				mobileWebConfiguration.isUseExistingProject());
		configuration.setAttribute("use_new_project", //$NON-NLS-1$
				mobileWebConfiguration.isUseNewProject());
		configuration.setAttribute("target_project_name", //$NON-NLS-1$
				mobileWebConfiguration.getProjectName());
		configuration.setAttribute("target_project_location", //$NON-NLS-1$
				mobileWebConfiguration.getProjectLocation());
	}

	@Override
	protected void updateConfiguration()
	{
		IProject newProject = getSelectedProject();
		// Only a valid project that differs from the current one updates the configuration and
		// refreshes the component, so reselecting the same project does nothing.
		if (isProjectValid(newProject) && !newProject.equals(mobileWebConfiguration.getProject()))
		{
			mobileWebConfiguration.setProject(newProject);
			packagingComponent.refreshContents();
		}
	}
}
