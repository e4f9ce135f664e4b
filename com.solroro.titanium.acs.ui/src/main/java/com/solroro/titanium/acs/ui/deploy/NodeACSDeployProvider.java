/*
 * Publishes a Node.js ACS project from the IDE as a background job. It first saves dirty editors
 * for that project, offers to register the project as an app when the manager does not know it,
 * then publishes without force. A failure whose text mentions --force leads to a choice between a
 * forced republish and opening package.json; other failures and successes are reported in dialogs
 * posted to the UI thread. The success dialog can be turned off per project through a persistent
 * property.
 */
package com.solroro.titanium.acs.ui.deploy;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.ui.ACSUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ProcessStatus;
import com.aptana.core.util.StringUtil;
import com.aptana.deploy.IDeployProvider;
import com.aptana.deploy.preferences.DeployPreferenceUtil;
import com.aptana.ui.dialogs.HyperlinkMessageDialog;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public class NodeACSDeployProvider implements IDeployProvider
{
	/**
	 * Launch delegate used only to reach the protected save-before-launch logic; its build order
	 * is narrowed to the one project it was built with.
	 */
	private final class LaunchConfigurationDelegateExtension extends LaunchConfigurationDelegate
	{
		private IProject project;

		public LaunchConfigurationDelegateExtension(IProject project)
		{
			this.project = project;
		}

		/**
		 * Does nothing; this class is used here only through save().
		 */
		public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
				throws CoreException
		{
		}

		/**
		 * Dummy method to expose {@link LaunchConfigurationDelegate#saveBeforeLaunch(ILaunchConfiguration, String, IProgressMonitor)}
		 * to {@link NodeACSDeployProvider}.<br>
		 * 
		 * @throws CoreException
		 *             if unable to save or build required resources
		 */
		public boolean save() throws CoreException
		{
			// A null configuration is passed because no real launch exists; false means the save
			// step decided the work should not go on, which deploy turns into a cancel.
			return saveBeforeLaunch(null, "run", new NullProgressMonitor()); //$NON-NLS-1$
		}

		/**
		 * Override to pass only the <code>project</code> currently selected.
		 */
		protected IProject[] getBuildOrder(ILaunchConfiguration configuration, String mode) throws CoreException
		{
			return new IProject[] { project };
		}
	}

	/**
	 * Per-project persistent property that stores the success dialog's do-not-ask-again toggle as
	 * "true" or "false"; "true" makes showSuccess skip the dialog.
	 */
	private static final QualifiedName PROPERTY_KEY = new QualifiedName("com.solroro.titanium.acs.ui", "ACCSDeploySuccessDialog"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Written on the UI thread inside syncExec and read by the job thread right after; syncExec
	 * blocks until the question is answered, so the job sees the answer. Reset to false on each
	 * deploy call.
	 */
	private boolean shouldCreateApp;

	public void deploy(final IContainer selectedContainer, IProgressMonitor monitor)
	{
		final IProject project = selectedContainer.getProject();
		this.shouldCreateApp = false;

		// Saving and publishing run in this job so deploy returns at once; every prompt is sent
		// back to the display thread.
		Job job = new Job(StringUtil.ellipsify(Messages.ACCSDeployProvider_JobTitle))
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					// Before we can deploy, make sure the user has saved all their work
					if (!saveDirtyEditors(project))
					{
						return Status.CANCEL_STATUS;
					}
				}
				catch (CoreException e)
				{
					return e.getStatus();
				}
				// When the project is not yet an ACS app, the user is asked to create one;
				// declining cancels the job, and a failed registration becomes the job result.
				INodeACSManager manager = getNodeManager();

				if (!manager.isACSApp(project))
				{
					UIUtils.getDisplay().syncExec(new Runnable()
					{
						public void run()
						{
							shouldCreateApp = MessageDialog.openQuestion(UIUtils.getActiveShell(),
									Messages.NodeACSDeployProvider_CreateApp_Title, MessageFormat.format(
											Messages.NodeACSDeployProvider_CreateApp_Message, project.getName()));
						}
					});
					if (!shouldCreateApp)
					{
						return Status.CANCEL_STATUS;
					}
					IStatus status = manager.registerApp(project);
					if (!status.isOK())
					{
						return status;
					}
				}

				// The first attempt is not forced; an existing version is detected only from the
				// error text below.
				IStatus status = getNodeManager().publishApp(project, false, monitor);

				if (!status.isOK())
				{ // there was an error, show a message or choose replace/update if forced is needed
					// Process failures carry the tool's output in stderr, so that is searched;
					// other statuses use their message. For example, stderr mentioning --force
					// routes to the overwrite/update choice.
					String error = (status instanceof ProcessStatus) ? ((ProcessStatus) status).getStdErr() : status
							.getMessage();
					if (error.contains("--force")) //$NON-NLS-1$
					{// the published version exists, and the user can choose overwrite or update
						chooseOverwriteOrUpdate(project);
					}
					else
					{ // there is an error, but it is not the force option
						showError(error);
					}
				}
				else
				{
					showSuccess(status.getMessage(), project);
				}

				// OK is returned even after a failed publish because that failure was already
				// shown in a dialog; only cancel, save and registration problems become the job
				// result.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * @throws CoreException
	 *             if unable to save or build resources required by the selected <code>project</code>
	 */
	protected boolean saveDirtyEditors(IProject project) throws CoreException
	{
		return new LaunchConfigurationDelegateExtension(project).save();
	}

	protected INodeACSManager getNodeManager()
	{
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}

	/**
	 * True when the project's configured deploy provider id is the ACS one, or otherwise when the
	 * project is open and has the Node.js ACS nature; a CoreException from that check yields
	 * false.
	 */
	public boolean handles(IContainer selectedContainer)
	{
		IProject project = selectedContainer.getProject();
		boolean isAcsDeployProvider = "com.solroro.titanium.deploy.acs.provider".equals(DeployPreferenceUtil //$NON-NLS-1$
				.getDeployProviderId(project));

		if (!isAcsDeployProvider)
		{
			try
			{
				if (project.isAccessible() && project.hasNature("com.solroro.titanium.acs.core.nodejsnature")) //$NON-NLS-1$
				{
					return true;
				}

				return false;
			}
			catch (CoreException e)
			{
				// ignore
			}
		}

		return isAcsDeployProvider;
	}

	public String getDeployMenuName()
	{
		return null;
	}

	// Private methods

	/**
	 * Lets the user choose between overwriting the published version, editing package.json, or canceling.
	 */
	private void chooseOverwriteOrUpdate(final IProject project)
	{
		// Posted asynchronously to the display thread because it is called from the deploy job,
		// which does not wait for the choice.
		UIUtils.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// create a modal MessageDialog but handle it manually in case the user chooses "Update"
				MessageDialog dialog = new MessageDialog(UIUtils.getActiveShell(),
						Messages.ACCSDeployProvider_VersionExists_Title, null,
						Messages.ACCSDeployProvider_VersionExists_Message, MessageDialog.QUESTION, //
						new String[] { Messages.ACCSDeployProvider_Overwrite, Messages.ACCSDeployProvider_Update }, 0);

				int open = dialog.open();
				switch (open)
				{
					// Overwrite: republish with force in a new job, reporting the result the same
					// way as the first attempt.
					case 0:
						Job job = new Job(Messages.ACCSDeployProvider_OverwriteJob_Title)
						{
							@Override
							protected IStatus run(IProgressMonitor monitor)
							{
								IStatus status = getNodeManager().publishApp(project, true, monitor);
								if (!status.isOK())
								{
									showError((status instanceof ProcessStatus) ? ((ProcessStatus) status).getStdErr()
											: status.getMessage());
								}
								else
								{
									showSuccess(status.getMessage(), project);
								}
								return Status.OK_STATUS;
							}
						};
						job.schedule();
						break;

					// Update: open package.json in an editor so the version can be changed; if it
					// does not exist nothing happens. Any other dialog result also does nothing.
					case 1:
						IFile packageFile = project.getFile("package.json"); //$NON-NLS-1$
						if (packageFile.exists())
						{
							try
							{
								IDE.openEditor(UIUtils.getActivePage(), packageFile);
							}
							catch (PartInitException e)
							{
								IdeLog.logError(ACSUIPlugin.getDefault(), e);
							}
						}
						break;
				}
			}
		});
	}

	private void showError(final String message)
	{
		UIUtils.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// An empty message falls back to the generic unknown-error text.
				MessageDialog.openError(UIUtils.getActiveShell(), Messages.ACCSDeployProvider_App_Publish_Error, StringUtil
						.isEmpty(message) ? Messages.ACCSDeployProvider_Unknown_error : message);
			}
		});
	}

	private void showSuccess(final String appUrl, final IProject project)
	{
		// The property is read on the calling thread; a missing or empty value or a read error
		// leaves the dialog on, and only the text "true" in any case turns it off.
		boolean toggleState = false;
		try
		{
			String toggleProperty = project.getPersistentProperty(PROPERTY_KEY);
			if (!StringUtil.isEmpty(toggleProperty))
			{
				toggleState = Boolean.parseBoolean(toggleProperty);
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(ACSUIPlugin.getDefault(), e);
		}

		if (toggleState)
		{ // skip opening the dialog
			return;
		}

		UIUtils.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				HyperlinkMessageDialog dialog = new HyperlinkMessageDialog(UIUtils.getActiveShell(),
						Messages.ACCSDeployProvider_App_Publish_Title, null, MessageFormat.format(
								Messages.ACCSDeployProvider_App_Publish_msg, appUrl), MessageDialog.INFORMATION,
						HyperlinkMessageDialog.getButtonLabels(MessageDialog.INFORMATION), 0,
						Messages.ACCSDeployProvider_LBL_DoNotAskAgain);

				// The toggle is stored only when open returns the value of IStatus.OK, which
				// equals button index 0 here; the stored value mirrors the checkbox, so unchecking
				// it turns the dialog back on.
				if (dialog.open() == IStatus.OK)
				{
					boolean state = dialog.getToggleState();
					try
					{
						project.setPersistentProperty(PROPERTY_KEY, String.valueOf(state));
					}
					catch (CoreException e)
					{
						IdeLog.logError(ACSUIPlugin.getDefault(), e);
					}
				}
			}
		});
	}
}
