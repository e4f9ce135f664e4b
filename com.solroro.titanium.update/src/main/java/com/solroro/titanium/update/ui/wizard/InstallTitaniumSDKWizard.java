/*
 * Single-page wizard that installs a Titanium SDK from the URL chosen on its page. Finishing
 * schedules a user-visible background job that calls installCustomSDK; when it ends, a UI job
 * shows a completion dialog only if the result is OK. A static job reference makes finish skip
 * starting another install while one is still scheduled or running.
 */
package com.solroro.titanium.update.ui.wizard;

import com.solroro.titanium.update.TitaniumUpdaterUtil;
import com.aptana.ui.PopupSchedulingRule;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Installs Titanium SDK wizard.
 */
public class InstallTitaniumSDKWizard extends Wizard implements IWorkbenchWizard {

	/**
	 * Shared by every instance of the wizard, so the running-install check spans all of them.
	 */
	private static Job installJob;

	private InstallTitaniumSDKPage mainPage;

	/**
	 * Constructor.
	 */
	public InstallTitaniumSDKWizard() {
		setWindowTitle(Messages.InstallTitaniumSDKWizard_WindowTitle);

	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// Read here on the UI thread; the job runs on another thread where SWT widgets cannot be
		// touched.
		final String sdkUrl = mainPage.getSDKUrl();
		
		// bail if we are already running install job
		if (installJob != null && installJob.getState() != Job.NONE) {
			// Any state other than NONE means waiting, sleeping or running; returning true still
			// closes the wizard without a second install.
			return true;
		}
		
		installJob = new Job(Messages.InstallTitaniumSDKWizard_install_sdk_title)
		{
			
			/*
			* (non-Javadoc)
			* 
			* @see
			* org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime
			* .IProgressMonitor)
			*/
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				return TitaniumUpdaterUtil.installCustomSDK(monitor, sdkUrl);
			}
		};
		installJob.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent jobEvent) {
				// done is called off the UI thread, so the dialog is deferred to a WorkbenchJob
				// that runs in the UI thread.
				WorkbenchJob job = new WorkbenchJob(
						com.solroro.titanium.update.Messages.TitaniumSDKUpdater_success_dialog_title)
				{

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						IStatus result = jobEvent.getResult();
						// A failed or cancelled install shows nothing from here.
						if (result != null && result.isOK()) {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							MessageDialog.openInformation(
								window == null ? null : window.getShell(),
								com.solroro.titanium.update.Messages.TitaniumSDKUpdater_update_complete_title,
								com.solroro.titanium.update.Messages.TitaniumSDKUpdater_updateSDK_complete_description);
						}
						return Status.OK_STATUS;
					}
				};
				job.setRule(PopupSchedulingRule.INSTANCE);
				job.setSystem(true);
				job.setPriority(Job.INTERACTIVE);
				job.schedule();
			}
		});
		// Marked as a user job so its progress is shown to the user.
		installJob.setUser(true);
		installJob.setPriority(Job.SHORT);
		installJob.schedule();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// performFinish reads this page, so it relies on addPages having run first.
		mainPage = new InstallTitaniumSDKPage();
		addPage(mainPage);
	}
}
