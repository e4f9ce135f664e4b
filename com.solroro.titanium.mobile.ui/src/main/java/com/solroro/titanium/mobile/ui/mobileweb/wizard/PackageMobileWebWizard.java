/*
 * Workbench wizard that packages the Mobile Web project behind the current selection. init adapts
 * the first selected element to a resource and builds a configurator for its project with page
 * creation on. addPages then adds that configurator's page. performFinish runs the configurator's
 * build inside a workspace-modifying operation on the wizard container and closes the wizard only
 * on an OK status. When the selection gives no resource, there is no configurator, so no page is
 * added and finish returns false.
 */
package com.solroro.titanium.mobile.ui.mobileweb.wizard;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.ui.util.ImageDecoratorUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * A wizard that adapts the {@link MobileWebPackageConfigurator} for packaging a Mobile Web project.
 */
public class PackageMobileWebWizard extends Wizard implements IWorkbenchWizard
{
	/**
	 * The configurator used by this wizard.
	 */
	private MobileWebPackageConfigurator configurator;

	/**
	 * Constructor
	 */
	public PackageMobileWebWizard()
	{
		setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(MobileUIPlugin
				.getImageDescriptor("icons/full/wizban/publish_mobileweb_wiz.png"))); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Only the first element counts; an empty selection gives null, which fails the instanceof
		// check and leaves configurator null.
		Object firstSelection = selection.getFirstElement();
		if (firstSelection instanceof IAdaptable)
		{
			IAdaptable adaptable = (IAdaptable) firstSelection;
			IResource project = (IResource) adaptable.getAdapter(IResource.class);
			if (project != null)
			{
				// true makes the configurator create its packaging page, which its build requires.
				configurator = new MobileWebPackageConfigurator(project.getProject(), true);
			}
		}
		// performFinish reports progress through the container, so the wizard dialog must provide
		// a progress monitor.
		setNeedsProgressMonitor(true);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish()
	{
		if (configurator != null)
		{
			// A one-element array lets the anonymous operation hand its status back, because
			// captured locals must be final.
			final IStatus[] status = new IStatus[1];
			try
			{
				// The first two arguments fork the work off the UI thread and let the user cancel
				// it.
				getContainer().run(true, true, new WorkspaceModifyOperation()
				{
					protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException,
							InterruptedException
					{
						monitor.setTaskName(Messages.PackageMobileWebWizard_Package_mobile_web);
						status[0] = configurator.buildConfiguration(monitor);
						monitor.done();
					}
				});
			}
			catch (Exception e)
			{
				// Any failure, including cancellation or a wrapped CoreException, becomes an error
				// status with the exception as its cause.
				status[0] = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.PackageMobileWebWizard_Package_mobile_web_error, e);
			}

			if (status[0] != null && status[0].isOK())
			{
				return true;
			}

			// Logs the status's exception, which is null when the configurator built the error
			// status without one.
			IdeLog.logError(MobilePlugin.getDefault(), status[0].getException(),
					"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages()
	{
		// no configurator when the selection did not adapt to a resource
		if (configurator == null)
		{
			return;
		}
		IWizardPage[] pages = configurator.createConfigurationWizardPages();
		if (!ArrayUtil.isEmpty(pages))
		{
			// Only the first page is added; the configurator returns at most one.
			addPage(pages[0]);
		}
	}

}
