/*
 * Unpublishes the selected project's Node.ACS service in a background job named after the project.
 * The job calls the manager's unpublish. On success it shows an information dialog; on failure it
 * shows an error dialog with the process's standard error or the status message, using the helper
 * for background threads. The job itself always returns OK, so failures reach the user only
 * through that dialog, and a null status shows nothing.
 */
package com.solroro.titanium.acs.internal.ui.actions;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.aptana.core.util.ProcessStatus;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

public class NodeACSUnpublishHandler extends AbstractHandler
{

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{
		IResource resource = UIUtils.getSelectedResource(((IEvaluationContext) event.getApplicationContext()));
		if (resource != null)
		{
			unpublish(resource.getProject());
		}
		return null;
	}
	
	protected INodeACSManager getNodeACSManager()
	{
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}

	private void unpublish(final IProject project)
	{
		// The job title pattern receives the project name as its only argument.
		Job job = new Job(MessageFormat.format(Messages.UnpublishServiceContributionItem_Job_Title, project.getName())) 
		{
			protected IStatus run(IProgressMonitor monitor) 
			{
				// This runs on the job's worker thread, not the UI thread, which is why both
				// dialogs go through showMessageDialogFromBgThread.
				final IStatus result = getNodeACSManager().unpublish(project);
				if (result != null) 
				{
					if (result.isOK()) 
					{
						UIUtils.showMessageDialogFromBgThread(MessageDialog.INFORMATION,
								Messages.UnpublishServiceContributionItem_Success_Title, MessageFormat.format(
										Messages.UnpublishServiceContributionItem_Success_Message,
										project.getName()), null);
					} else {
						String msg;
						if (result instanceof ProcessStatus) {
							msg = ((ProcessStatus) result).getStdErr();
						} else {
							msg = result.getMessage();
						}
						UIUtils.showMessageDialogFromBgThread(MessageDialog.ERROR,
								Messages.UnpublishServiceContributionItem_Failure_Title, msg, null);
					}
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}
