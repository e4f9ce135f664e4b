package com.solroro.titanium.ui.ide.handlers;

import com.aptana.configurations.processor.ConfigurationProcessorsRegistry;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.configurations.processor.IConfigurationProcessor;
import com.aptana.configurations.processor.IConfigurationProcessorListener;
import com.aptana.core.util.StatusUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.portal.ui.dispatch.BrowserNotifier;
import com.aptana.ui.util.UIUtils;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;

/**
 * Command handler that runs the module-install configuration processor in a background job and
 * forwards its status changes to the browser.
 */
public class InstallModuleHandler extends AbstractHandler implements IConfigurationProcessorListener {
	private static final String MODULE_PROCESSOR_ID = "com.solroro.titanium.ui.ide.modulesProcessor"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The first run has no preset URL; only a rerun after an error passes one.
		installModule(null);
		return null;
	}

	/**
	 * installModule
	 * 
	 * @param initialUrl
	 */
	private void installModule(final String initialUrl) {
		final IConfigurationProcessor processor = ConfigurationProcessorsRegistry.getInstance()
				.getConfigurationProcessor(MODULE_PROCESSOR_ID);
		Job job = new Job(Messages.InstallModuleHandler_Job_InstallModule) {

			// The listener is attached only while configure runs, so status changes reach the
			// browser only during this install.
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Listen to the job status change
				processor.addConfigurationProcessorListener(InstallModuleHandler.this);
				// Run the dialog
				ConfigurationStatus status = processor.configure(monitor, new Object[] { initialUrl });
				// We no longer care for the status
				processor.removeConfigurationProcessorListener(InstallModuleHandler.this);

				// Determine the best message depending on the status
				String statusStr = status.getStatus();
				if ("ok".equals(statusStr)) { //$NON-NLS-1$
					// Successful run, let's show the success message
					IStatus additionalStatus = status.getAdditionalStatus();
					if (additionalStatus != null && !additionalStatus.isOK()) {
						// A non-OK additional status is shown in place of the success message
						UIUtils.showMessageDialogFromBgThread(SWT.ICON_INFORMATION, //
								Messages.InstallModuleHandler_Success_Title, //
								StatusUtil.toString(additionalStatus), null);
					} else {
						// Everything looks good here!!
						UIUtils.showMessageDialogFromBgThread(SWT.ICON_INFORMATION, //
								Messages.InstallModuleHandler_Success_Title, //
								Messages.InstallModuleHandler_Success_Message, null);
					}
				} else if ("error".equals(statusStr)) { //$NON-NLS-1$
					// Dialogs must open on the UI thread, and this job runs in the background, so
					// the error dialog is posted with asyncExec.
					UIUtils.getDisplay().asyncExec(new Runnable() {
						public void run() {
							// An error in the dialog isn't good, we re-run the install module -- with the URL we
							// received
							MessageDialog.openError(UIUtils.getActiveWorkbenchWindow().getShell(),
									Messages.InstallModuleHandler_Failure_Title,
									Messages.InstallModuleHandler_Failure_Message);
							// After the error dialog closes, a new job is scheduled with the
							// module URL taken from the failed status. Every error status repeats
							// this cycle.
							installModule(status.getAttribute("moduleURL")); //$NON-NLS-1$
						}
					});
				}
				// Any other status exits quietly
				monitor.done();
				// The job always ends as OK. Outcomes reach the user through dialogs, not through
				// the job status.
				return Status.OK_STATUS;
			}

		};
		job.schedule();
	}

	/*
	 * (non-Javadoc)
	 * @see com.aptana.configurations.processor.IConfigurationProcessorListener#configurationStateChanged(com.aptana
	 * .configurations.processor.ConfigurationStatus, java.util.Set)
	 */
	public void configurationStateChanged(ConfigurationStatus changed, Set<String> changedKeys) {
		// Only changes that touch the "status" key are pushed. A null key set sends nothing.
		if (changedKeys != null && changedKeys.contains("status")) { //$NON-NLS-1$
			List<String> list = Collections.emptyList();
			BrowserNotifier.getInstance().notifyBrowserInUIThread(list, "modules", "changed", JSON.toString(changed)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
