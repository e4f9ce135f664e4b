/*
 * Export wizard base that packages the project of the first selected resource, where subclasses
 * supply the single page and the launch configuration. init records the project and the dialog
 * settings, addPages builds the page, and performFinish saves the page's settings and runs the
 * configuration built from the page's output location and deploy target.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Export wizard that packages the selected module project: its page chooses the target, and
 * finishing runs the platform's module packager launch configuration.
 */
public abstract class AbstractModulePackagingWizard extends Wizard implements IExportWizard
{
	/**
	 * Stays null when there is no selection or the first selected element does not adapt to a
	 * resource.
	 */
	protected IProject project;
	private AbstractModulePackagingPage page;

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		Object element = selection == null ? null : selection.getFirstElement();
		if (element instanceof IAdaptable)
		{
			IResource resource = ((IAdaptable) element).getAdapter(IResource.class);
			if (resource != null)
			{
				project = resource.getProject();
			}
		}
		IDialogSettings settings = MobileUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(getClass().getName());
		// Settings live in a section named after the concrete wizard class and are created on
		// first use, so each subclass keeps its own values.
		setDialogSettings(section != null ? section : settings.addNewSection(getClass().getName()));
	}

	@Override
	public void addPages()
	{
		page = createPage();
		addPage(page);
	}

	@Override
	public boolean performFinish()
	{
		page.saveSettings();
		try
		{
			// Needs addPages to have run, since page is set only there.
			DebugUITools.launch(generateLaunchConfig(page.getOutputLocation(), page.getDeployTarget()),
					ILaunchManager.RUN_MODE);
			return true;
		}
		catch (CoreException e)
		{
			// A CoreException from building or launching the configuration is shown on the page,
			// and returning false keeps the wizard open.
			page.setErrorMessage(e.getMessage());
			return false;
		}
	}

	protected abstract AbstractModulePackagingPage createPage();

	protected abstract ILaunchConfiguration generateLaunchConfig(IPath dest,
			TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) throws CoreException;
}
