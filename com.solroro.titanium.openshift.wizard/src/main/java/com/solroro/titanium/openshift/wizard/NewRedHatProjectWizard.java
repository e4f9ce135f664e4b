/*
 * Creates a workspace project backed by a new OpenShift application. A sign-up page leads to the
 * project page, whose values are read before finish starts a forked, non-cancelable runnable. That
 * runnable loads the signed-in user's default domain and creates a PHP 5.3 application named after
 * the project. It then clones the application's git repository into the chosen location, and
 * creates and opens the project there. A failure is logged, shown in an error dialog and keeps the
 * wizard open. Only after success are the remote URL and preview server recorded for the project.
 */
package com.solroro.titanium.openshift.wizard;

import com.solroro.titanium.deploy.openshift.RedHatPlugin;
import com.solroro.titanium.deploy.openshift.ui.wizard.RedHatSignupWizardPage;
import com.solroro.titanium.deploy.openshift.util.OpenShiftDeployUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ProcessUtil;
import com.openshift.client.IApplication;
import com.openshift.client.ICartridge;
import com.openshift.client.IDomain;
import com.openshift.client.OpenShiftException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * A new project from a new OpenShift application: signs in (or up), then creates the application in the user's
 * domain and the project from a clone of the application's git repository.
 */
public class NewRedHatProjectWizard extends Wizard implements INewWizard
{
	private WizardNewRedHatProjectCreationPage mainPage;

	public NewRedHatProjectWizard()
	{
		setWindowTitle(Messages.NewRedHatProjectWizard_Title);
		setNeedsProgressMonitor(true);
		// the page's Browse keeps the chosen folder in these settings
		setDialogSettings(DialogSettings.getOrCreateSection(RedHatPlugin.getDefault().getDialogSettings(),
				"NewRedHatProjectWizard")); //$NON-NLS-1$
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	@Override
	public void addPages()
	{
		mainPage = new WizardNewRedHatProjectCreationPage("NewRedHatProject", null); //$NON-NLS-1$
		mainPage.setTitle(Messages.NewRedHatProjectWizard_Title);
		// The anonymous sign-up page overrides getNextPage so that Next always leads to the
		// project page.
		addPage(new RedHatSignupWizardPage()
		{
			@Override
			public IWizardPage getNextPage()
			{
				return mainPage;
			}
		});
		addPage(mainPage);
	}

	@Override
	public boolean performFinish()
	{
		// The page values are captured here, on the UI thread, because the runnable runs on a
		// forked thread where SWT widgets can't be read.
		final String name = mainPage.getProjectName();
		final IPath location = mainPage.getLocationPath();
		final boolean defaultLocation = mainPage.locationIsDefault();
		final IProject project = mainPage.getProjectHandle();
		final String url = mainPage.getProjectRemoteURL();
		try
		{
			getContainer().run(true, false, new IRunnableWithProgress()
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException
				{
					monitor.beginTask(MessageFormat.format(Messages.NewRedHatProjectWizard_Task_Create, name),
							IProgressMonitor.UNKNOWN);
					try
					{
						IDomain domain = RedHatPlugin.getDefault().getUserManager().loadSignedInUser()
								.getDefaultDomain();
						// A user without a default domain gets an error before any application is
						// created.
						if (domain == null)
						{
							throw new CoreException(new Status(IStatus.ERROR, RedHatPlugin.PLUGIN_ID,
									Messages.NewRedHatProjectWizard_NoDomain));
						}
						IApplication application = domain.createApplication(name, ICartridge.PHP_53);
						// Runs git clone -q <application git URL> <location>. A non-OK result
						// stops the work before the project is created.
						IStatus status = ProcessUtil.processResult(ProcessUtil.run("git", null, "clone", "-q", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								application.getGitUrl(), location.toOSString()));
						if (!status.isOK())
						{
							throw new CoreException(status);
						}
						IProjectDescription description = project.getWorkspace().newProjectDescription(name);
						// For the default location the description's location is left unset, so
						// the workspace places the project in its default location.
						if (!defaultLocation)
						{
							description.setLocation(location);
						}
						project.create(description, monitor);
						project.open(monitor);
					}
					catch (OpenShiftException | CoreException | IOException e)
					{
						// The checked failures are wrapped because run may throw only
						// InvocationTargetException; the catch below unwraps them with getCause.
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
			MessageDialog.openError(getShell(), Messages.NewRedHatProjectWizard_Title, e.getCause().getMessage());
			return false;
		}
		catch (InterruptedException e)
		{
			// Interruption ends the finish quietly, with no dialog, and keeps the wizard open.
			return false;
		}
		// Reached only after the project has been created and opened.
		OpenShiftDeployUtil.setProjectRemoteServerUrl(project, url);
		OpenShiftDeployUtil.addOpenShiftPreviewServer(project, url);
		return true;
	}
}
