/*
 * Startup and the menu command run the same check in a background job. The job asks the updater
 * whether there are updates, fetches the list, and then posts back to the UI thread to open the
 * update wizard. When nothing is found, it shows a message only if the user asked. The
 * userRequested flag decides whether the job is a user job, whether a failure status is returned
 * from the job, and whether the "no updates" message appears. At startup, failures are only
 * logged.
 */
package com.solroro.titanium.update.ui;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IStartup;

import com.aptana.core.logging.IdeLog;
import com.aptana.ui.util.UIUtils;
import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumSDKUpdater;
import com.solroro.titanium.update.TitaniumUpdatePlugin;

/**
 * Checks for Titanium updates and offers them in the update wizard: at startup, and from Help > Check for
 * Titanium Updates, which also says when there are none.
 */
public class CheckForUpdatesHandler extends AbstractHandler implements IStartup
{
	public void earlyStartup()
	{
		// A startup check is silent: no dialog when there are no updates, and errors are only
		// logged.
		checkForUpdates(false);
	}

	public Object execute(ExecutionEvent event)
	{
		checkForUpdates(true);
		return null;
	}

	private static void checkForUpdates(final boolean userRequested)
	{
		Job job = new Job("Checking for Titanium updates") //$NON-NLS-1$
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// The mobile plug-in's defaults take the Titanium SDK home from the CLI (TitaniumPrefSync)
				DefaultScope.INSTANCE.getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
				final TitaniumSDKUpdater updater = TitaniumSDKUpdater.getInstance();
				boolean hasUpdates;
				try
				{
					hasUpdates = updater.hasUpdates(true);
				}
				catch (CoreException e)
				{
					IdeLog.logError(TitaniumUpdatePlugin.getDefault(), e);
					// A user job hands its error status to the job framework; at startup OK_STATUS
					// is returned so nothing is reported.
					return userRequested ? e.getStatus() : Status.OK_STATUS;
				}
				// The list is fetched here, off the UI thread. It is null when there are no
				// updates, and the runnable treats null and empty the same.
				final List<TitaniumRelease> updates = hasUpdates ? updater.getAvailableUpdates() : null;
				// Dialogs must be opened on the UI thread; asyncExec queues the runnable, and the
				// job finishes without waiting for it.
				UIUtils.getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						if (updates != null && !updates.isEmpty())
						{
							new TitaniumUpdateWizardDialog(UIUtils.getActiveShell(), new TitaniumUpdateWizard(updates))
									.open();
						}
						else if (userRequested)
						{
							MessageDialog.openInformation(UIUtils.getActiveShell(), Messages.TitaniumUpdateWizard_MainPage,
									com.solroro.titanium.update.Messages.TitaniumSDKUpdater_noAvailableUpdates);
						}
					}
				});
				return Status.OK_STATUS;
			}
		};
		// A user-requested check runs as a user job, so its progress is shown to the user.
		job.setUser(userRequested);
		job.schedule();
	}
}
