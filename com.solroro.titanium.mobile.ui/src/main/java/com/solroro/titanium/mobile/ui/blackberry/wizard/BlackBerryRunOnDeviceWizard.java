/*
 * Workbench wizard that installs and runs a BlackBerry application on a device for the project of
 * the selected resource. init builds a device configurator from the project, and addPages takes
 * that configurator's first page. performFinish runs the configurator's build inside the wizard
 * container's progress runnable, switching to the UI thread for the launch itself. It returns
 * whether the resulting status is OK. Without a resolvable project there are no pages and
 * finishing fails.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.ui.util.ImageDecoratorUtil;
import com.aptana.ui.util.UIUtils;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class BlackBerryRunOnDeviceWizard extends Wizard implements IWorkbenchWizard
{
	/**
	 * Stays null unless init found an IResource adapter for the first selected element.
	 */
	private BlackBerryDeviceConfigurator configurator;

	public BlackBerryRunOnDeviceWizard()
	{
		setHelpAvailable(false);
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(TitaniumUIPlugin.imageDescriptorFromPlugin(
				"com.solroro.titanium.ui", "icons/full/wizban/blackberry.png"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		Object element = selection.getFirstElement();
		if (element instanceof IAdaptable)
		{
			IResource resource = (IResource) ((IAdaptable) element).getAdapter(IResource.class);
			if (resource != null)
			{
				// The configurator is tied to the project of the selected resource, so selecting
				// any file inside a project targets that whole project.
				configurator = new BlackBerryDeviceConfigurator(resource.getProject());
			}
		}
	}

	public void addPages()
	{
		// The null case is passed to ArrayUtil.isEmpty rather than checked separately, so no page
		// is added when there is no configurator.
		IWizardPage[] allPages = (configurator == null) ? null : configurator.createConfigurationWizardPages();
		if (!ArrayUtil.isEmpty(allPages))
		{
			addPage(allPages[0]);
		}
	}

	@Override
	public boolean performFinish()
	{
		if (configurator != null)
		{
			// Holder for the status produced inside the runnables, because the locals they capture
			// must be final.
			final IStatus[] status = new IStatus[1];
			try
			{
				// Forked and cancelable, so the progress runnable runs on a worker thread while
				// the dialog stays responsive.
				this.getContainer().run(true, true, new IRunnableWithProgress()
				{

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.setTaskName(Messages.BlackBerryInstallerPage_runOnDevice);
						// Of five ticks, one is used immediately and four are passed on to
						// buildConfiguration.
						final SubMonitor convert = SubMonitor.convert(monitor, 5);
						convert.worked(1);
						// syncExec blocks the worker until the UI thread has finished the build,
						// so status[0] is set before monitor.done runs.
						UIUtils.getDisplay().syncExec(new Runnable()
						{

							public void run()
							{
								status[0] = configurator.buildConfiguration(convert.newChild(4));
							}
						});
						monitor.done();
					}
				});
			}
			catch (Exception e)
			{
				// Any exception from running the operation is wrapped into an ERROR status with
				// the run-on-device error text.
				status[0] = new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", Messages.BlackBerryInstallerPage_runOnDeviceError, e); //$NON-NLS-1$
			}
			// A status that is not OK, such as CANCEL when no SDK is configured, is logged and
			// keeps the wizard open by returning false.
			if (status[0] == null || !status[0].isOK())
			{
				IdeLog.logError(MobileUIPlugin.getDefault(), status[0].getException(), "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				return false;
			}
			return true;
		}
		return false;
	}
}
