/*
 * Workbench wizard that packages the project of the selected resource for Tizen. init adapts the
 * first selected element to a resource and builds a TizenPackageConfigurator for that resource's
 * project. addPages takes the configurator's first page. performFinish runs the configurator's
 * build in a background job shown in a progress dialog. When the selection yields no resource, the
 * wizard has no pages and finishing starts nothing.
 */
package com.solroro.titanium.tizen.ui.packaging;

import com.solroro.titanium.tizen.ui.TizenUIPlugin;
import com.aptana.core.util.ArrayUtil;
import com.aptana.ui.util.ImageDecoratorUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class TizenPackagingWizard extends Wizard implements IWorkbenchWizard
{
	private TizenPackageConfigurator configurator;

	public TizenPackagingWizard()
	{
		super();
		setHelpAvailable(false);
		setNeedsProgressMonitor(true);

		ImageDescriptor image = TizenUIPlugin.imageDescriptorFromPlugin("com.solroro.titanium.tizen.ui", "icons/full/tizen_16.png"); //$NON-NLS-1$ //$NON-NLS-2$
		image = ImageDecoratorUtil.getCompositeWizbanDescriptor(image);
		setDefaultPageImageDescriptor(image);
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		Object element = selection.getFirstElement();
		// An empty selection gives a null first element, which fails this check and leaves the
		// configurator null.
		if (element instanceof IAdaptable)
		{
			IResource resource = (IResource) ((IAdaptable) element).getAdapter(IResource.class);
			if (resource != null)
			{
				configurator = new TizenPackageConfigurator(resource.getProject());
			}
		}
	}

	@Override
	public void addPages()
	{
		if (configurator == null)
		{
			return;
		}
		IWizardPage[] wizardPages = configurator.createConfigurationWizardPages();
		if (!ArrayUtil.isEmpty(wizardPages))
		{
			// Only the first page is added, even if the configurator returns more.
			addPage(wizardPages[0]);
		}
	}

	@Override
	public boolean performFinish()
	{
		if (configurator != null)
		{
			Job tizenPackagingJob = new Job(Messages.TizenPackagingPage_packagingTaskName)
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					monitor.setTaskName(Messages.TizenPackagingPage_packagingTaskName);
					// Whatever status the configurator returns, including its missing-SDK error,
					// becomes the job's result.
					return configurator.buildConfiguration(monitor);
				}
			};

			IWorkbench workbench = PlatformUI.getWorkbench();
			IProgressService progressService = workbench.getProgressService();

			tizenPackagingJob.setPriority(Job.INTERACTIVE);
			// The progress dialog is attached to the job before it is scheduled, so the user sees
			// the job from its start.
			progressService.showInDialog(workbench.getActiveWorkbenchWindow().getShell(), tizenPackagingJob);
			tizenPackagingJob.schedule();
		}

		// Returns true without waiting for the job, so the wizard closes while packaging goes on;
		// errors reach the user only through the job's status.
		return true;
	}

}
