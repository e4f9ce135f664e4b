/*
 * Workbench wizard that packages a BlackBerry application for the project of the selected
 * resource. init resolves the project and creates the packaging configurator, and addPages adds
 * that configurator's first page. performFinish runs the configurator's build on the UI thread
 * from inside the container's progress runnable, then reports success or failure. If no project
 * could be resolved, the wizard has no pages and finishing returns false.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.mobile.MobilePlugin;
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

public class BlackBerryPackagingWizard extends Wizard implements
		IWorkbenchWizard
{

	/**
	 * Null when the selection gave no resource; addPages and performFinish both check for this.
	 */
	private BlackBerryPackageConfigurator configurator;

	public BlackBerryPackagingWizard()
	{
		setHelpAvailable(false);
		setNeedsProgressMonitor(true);
		setDefaultPageImageDescriptor(ImageDecoratorUtil
				.getCompositeWizbanDescriptor(TitaniumUIPlugin
						.imageDescriptorFromPlugin(
								"com.solroro.titanium.ui", //$NON-NLS-1$
								"icons/full/wizban/blackberry.png"))); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// getFirstElement returns null for an empty selection, which fails the instanceof test and
		// leaves the configurator unset.
		Object element = selection.getFirstElement();
		if (element instanceof IAdaptable)
		{
			IResource resource = (IResource) ((IAdaptable) element)
					.getAdapter(IResource.class);
			if (resource != null)
			{
				configurator = new BlackBerryPackageConfigurator(
						resource.getProject());
			}
		}
	}

	public void addPages()
	{
		if (configurator == null)
		{
			return;
		}
		IWizardPage[] allPages = configurator.createConfigurationWizardPages();
		if (!ArrayUtil.isEmpty(allPages))
		{
			// Only the first page is added; the packaging configurator creates exactly one.
			addPage(allPages[0]);
		}
	}

	@Override
	public boolean performFinish()
	{
		if (configurator != null)
		{
			// A single-element array lets the anonymous runnables, which can capture only final
			// locals, hand back the build status.
			final IStatus[] status = new IStatus[1];
			try
			{
				// fork and cancelable are both true, so the runnable runs off the UI thread while
				// the container shows progress.
				getContainer().run(true, true, new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor)
							throws InvocationTargetException,
							InterruptedException
					{
						monitor
								.setTaskName(Messages.BlackBerryPackagingPage_packagingTaskName);
						// Five ticks: one is reported at once and the other four go to
						// buildConfiguration through a child monitor.
						final SubMonitor convert = SubMonitor.convert(monitor,
								5);
						convert.worked(1);
						// buildConfiguration opens dialogs and launches in the foreground, so it
						// runs synchronously on the display thread while the forked thread waits.
						UIUtils.getDisplay().syncExec(new Runnable()
						{

							public void run()
							{
								status[0] = configurator
										.buildConfiguration(convert.newChild(4));
							}
						});
						monitor.done();
					}
				});
			}
			catch (Exception e)
			{
				// An InvocationTargetException or InterruptedException from run replaces any
				// result with an ERROR status.
				status[0] = new Status(IStatus.ERROR,
						"com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.BlackBerryPackagingPage_packagingError, e);
			}
			// Returning false keeps the wizard open. CANCEL from a missing SDK counts as a failure
			// here as well.
			if (status[0] == null || !status[0].isOK())
			{
				IdeLog.logError(MobilePlugin.getDefault(), status[0]
						.getException(), "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				return false;
			}
			return true;
		}
		return false;
	}
}
