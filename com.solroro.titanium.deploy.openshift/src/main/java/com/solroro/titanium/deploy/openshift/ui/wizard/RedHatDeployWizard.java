/*
 * Deploys the selected project to OpenShift. init takes the project from the selection, and
 * addPages chains a sign-up page to the deploy page. performFinish reads the deploy page's
 * choices, then runs a job that loads the signed-in user from the plug-in's user manager, creates
 * the application in the default domain and pushes the project with the git command line. The
 * remote URL and preview server are recorded only when that job succeeds.
 */
package com.solroro.titanium.deploy.openshift.ui.wizard;

import com.solroro.titanium.deploy.openshift.RedHatPlugin;
import com.solroro.titanium.deploy.openshift.util.OpenShiftDeployUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ProcessUtil;
import com.openshift.client.IApplication;
import com.openshift.client.ICartridge;
import com.openshift.client.IDomain;
import com.openshift.client.IUser;
import com.openshift.client.OpenShiftException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Deploys the selected project to OpenShift: signs in (or up), then creates an application of the chosen type in
 * the user's domain, pushes the project to the application's git repository, and keeps the application's URL as
 * the project's remote URL and preview server.
 */
public class RedHatDeployWizard extends Wizard implements IWorkbenchWizard
{
	private IProject project;
	private RedHatDeployWizardPage deployPage;

	public RedHatDeployWizard()
	{
		setWindowTitle(Messages.RedHatDeployWizard_Title);
		setNeedsProgressMonitor(true);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// The first selected element is adapted to a resource, whether it is a file, folder or
		// project; an element that does not adapt leaves project null.
		IResource resource = Adapters.adapt(selection.getFirstElement(), IResource.class);
		project = (resource == null) ? null : resource.getProject();
	}

	public IProject getProject()
	{
		return project;
	}

	@Override
	public void addPages()
	{
		deployPage = new RedHatDeployWizardPage();
		// The sign-up page's next page always returns the deploy page, whatever the wizard's page
		// order would give.
		addPage(new RedHatSignupWizardPage()
		{
			@Override
			public IWizardPage getNextPage()
			{
				return deployPage;
			}
		});
		addPage(deployPage);
	}

	@Override
	public boolean performFinish()
	{
		// Captured before run, whose first argument true runs the job on another thread and whose
		// second, false, makes it uncancelable.
		final String appName = deployPage.getAppName();
		final ICartridge type = deployPage.getType();
		final String url = deployPage.getProjectRemoteURL();
		try
		{
			getContainer().run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException
				{
					monitor.beginTask(MessageFormat.format(Messages.RedHatDeployWizard_Task_Deploy, appName),
							IProgressMonitor.UNKNOWN);
					try
					{
						IUser user = RedHatPlugin.getDefault().getUserManager().loadSignedInUser();
						IDomain domain = user.getDefaultDomain();
						if (domain == null)
						{
							throw new CoreException(new Status(IStatus.ERROR, RedHatPlugin.PLUGIN_ID,
									Messages.RedHatDeployWizard_NoDomain));
						}
						IApplication application = domain.createApplication(appName, type);
						push(user.getRhlogin(), application.getGitUrl());
					}
					catch (OpenShiftException | CoreException | IOException e)
					{
						// The wrap carries the cause out of the runnable; the catch below unwraps
						// it to log it and show its message.
						throw new InvocationTargetException(e);
					}
					finally
					{
						monitor.done();
					}
				}
			});
		}
		catch (InvocationTargetException e)
		{
			IdeLog.logError(RedHatPlugin.getDefault(), e.getCause());
			MessageDialog.openError(getShell(), Messages.RedHatDeployWizard_Title, e.getCause().getMessage());
			return false;
		}
		catch (InterruptedException e)
		{
			return false;
		}
		// Reached only after the job ends without error, so a failed deploy leaves the project's
		// remote URL and preview servers unchanged.
		OpenShiftDeployUtil.setProjectRemoteServerUrl(project, url);
		OpenShiftDeployUtil.addOpenShiftPreviewServer(project, url);
		return true;
	}

	/**
	 * Commits the project's files to its own git repository (made if there is none) and pushes them to the
	 * application's.
	 */
	private void push(String login, String gitUrl) throws CoreException, IOException
	{
		IPath location = project.getLocation();
		// A .git folder at the project location means a repository exists; without one, git init
		// makes it so the add and commit have a repository.
		if (!location.append(".git").toFile().exists()) //$NON-NLS-1$
		{
			git(location, "init", "-q"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		git(location, "add", "-A"); //$NON-NLS-1$ //$NON-NLS-2$
		// The author is set per command with -c, using the login as both name and email.
		// --allow-empty still commits when an unchanged project is deployed again.
		git(location, "-c", "user.name=" + login, "-c", "user.email=" + login, "commit", "-q", "--allow-empty", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				"-m", Messages.RedHatDeployWizard_Title); //$NON-NLS-1$
		// HEAD:master pushes the checked-out branch to the remote's master branch.
		git(location, "push", "-q", gitUrl, "HEAD:master"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static void git(IPath workingDir, String... args) throws CoreException, IOException
	{
		// Any non-OK result becomes a CoreException, so push stops at the first git step that
		// fails.
		IStatus status = ProcessUtil.processResult(ProcessUtil.run("git", workingDir, null, args)); //$NON-NLS-1$
		if (!status.isOK())
		{
			throw new CoreException(status);
		}
	}
}
