/*
 * Packages the project behind the first selected element. init adapts the selection to a resource
 * and builds a configurator for its project, addPages shows the first page that configurator
 * supplies, and performFinish runs the build in a forked, cancelable container operation. The
 * configurator field is the shared state; with no resource found, no pages are added and finishing
 * returns false. Any failure, thrown or reported as a non-OK status, is logged and keeps the
 * wizard open.
 */
package com.solroro.titanium.mobileweb.ui.wizard;

import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.ui.util.ImageDecoratorUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Wizard that packages a Mobile Web project for distribution.
 * 
 */
public class PackageMobileWebWizard extends Wizard implements IWorkbenchWizard
{
	/**
	 * Stays null until init finds a resource in the selection; every other method checks it before
	 * use.
	 */
	private MobileWebPackageConfigurator configurator;

	public PackageMobileWebWizard()
	{
		setDefaultPageImageDescriptor(ImageDecoratorUtil
				.getCompositeWizbanDescriptor(MobileUIPlugin
						.getImageDescriptor("icons/full/wizban/publish_mobileweb_wiz.png"))); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		Object element = selection.getFirstElement();
		if (element instanceof IAdaptable)
		{
			// Going through the adapter lets any selected element that adapts to IResource work,
			// and using its project means selecting any file packages the whole project.
			IResource resource = (IResource) ((IAdaptable) element).getAdapter(IResource.class);
			if (resource != null)
			{
				configurator = new MobileWebPackageConfigurator(resource.getProject(), true);
			}
		}
		// Lets the container show progress for the run started in performFinish.
		setNeedsProgressMonitor(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		if (configurator != null)
		{
			// One-element array lets the anonymous runnable hand its result back, since it can
			// only capture final locals.
			final IStatus[] status = new IStatus[1];
			try
			{
				getContainer().run(true, true, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.setTaskName(Messages.PackageMobileWebWizard_Package_mobile_web);
						status[0] = configurator.buildConfiguration(new NullProgressMonitor());
						monitor.done();
					}
				});
			}
			catch (Exception e)
			{
				// Covers InvocationTargetException and InterruptedException from a failed or
				// cancelled run.
				status[0] = new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", Messages.PackageMobileWebWizard_Package_mobile_web_error, e); //$NON-NLS-1$
			}
			if (status[0] == null || !status[0].isOK())
			{
				// A null status means the runnable never set one, so there is no exception to log.
				IdeLog.logError(MobileWebUIPlugin.getDefault(), status[0] == null ? null : status[0].getException(), "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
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
			// Only the first supplied page is added; any further pages are left out.
			addPage(wizardPages[0]);
		}
	}
}
