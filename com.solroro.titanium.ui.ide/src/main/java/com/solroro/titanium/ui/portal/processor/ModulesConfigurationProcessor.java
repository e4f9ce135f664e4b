/*
 * Installs modules from URLs given as processor attributes. configure schedules a UI job and waits
 * for it: the job checks the attributes, takes an SDK or project target from them, or opens
 * ModuleDeploymentDialog when none is settled. It then makes sure a project's tiapp is saved and
 * downloads and installs under a progress dialog. Outcomes are recorded on the inherited
 * configurationStatus as "ok", "error", "incomplete" or "unknown", and computeStatus returns that
 * status unchanged.
 */
package com.solroro.titanium.ui.portal.processor;

import com.solroro.titanium.mobile.ui.module.launch.ModulePackagerUIUtil;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.solroro.titanium.ui.module.TitaniumModuleOverwriteHandler;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil.DEPLOY_TARGET;
import com.aptana.configurations.processor.AbstractConfigurationProcessor;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.progress.UIJob;

public class ModulesConfigurationProcessor extends AbstractConfigurationProcessor
{
	/**
	 * Key under which the URLs of a failed install are recorded, joined by commas.
	 */
	public static final String ATTRIBUTE_MODULE_URL = "moduleURL"; //$NON-NLS-1$

	@Override
	public ConfigurationStatus computeStatus(final IProgressMonitor monitor, final Object attributes)
	{
		// Performs no check; reports whatever the last configure run recorded.
		return this.configurationStatus;
	}

	@Override
	public ConfigurationStatus configure(final IProgressMonitor monitor, final Object attributes)
	{
		// A UI job because it may open dialogs; configure blocks on join until it finishes.
		Job job = new UIJob("Modules target configuration...") //$NON-NLS-1$
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				String[] urls = (String[]) null;
				DEPLOY_TARGET deployTarget = null;
				IProject projectTarget = null;
				IPath targetPath = null;

				if (attributes != null)
				{
					if (!checkAttributes(attributes))
					{
						// Invalid attributes mark the configuration as an error; the job itself
						// still returns OK.
						configurationStatus.setStatus("error"); //$NON-NLS-1$
						return Status.OK_STATUS;
					}
					// store our attributes
					Object[] values = (Object[]) attributes;

					urls = getURLs(values[0]);

					if (values.length > 1)
					{
						// check delivery type
						if ("global_modules".equals(values[1])) //$NON-NLS-1$
						{
							deployTarget = DEPLOY_TARGET.SDK;
						}
						else if ("project_modules".equals(values[1]) && values.length > 2) //$NON-NLS-1$
						{
							// get the project
							projectTarget = getProject((String) values[2]);
							if (projectTarget != null)
							{
								deployTarget = DEPLOY_TARGET.PROJECT;
							}
						}
					}
				}

				// if we do not have a deploy target at this point, prompt the user
				if (deployTarget == null)
				{
					// Non-empty attribute URLs prefill the dialog and hide its URL row.
					ModuleDeploymentDialog dialog = new ModuleDeploymentDialog(UIUtils.getActiveShell(), urls);
					if (dialog.open() != Window.OK)
					{
						configurationStatus.setStatus("incomplete"); //$NON-NLS-1$
						return Status.CANCEL_STATUS;
					}

					// Dialog URLs are used only when the attributes supplied none.
					if (ArrayUtil.isEmpty(urls))
					{
						urls = dialog.getModulesUrls();
					}
					deployTarget = dialog.getDeployTarget();
					targetPath = dialog.getTargetPath();
				}
				else if (projectTarget != null)
				{
					targetPath = projectTarget.getLocation();
				}
				else
				{
					// SDK
					targetPath = Path.fromOSString(Platform.getPreferencesService().getString(
							"com.solroro.titanium.core", //$NON-NLS-1$
							"TITANIUM_SDK_PATH", "", //$NON-NLS-1$ //$NON-NLS-2$
							new IScopeContext[] { EclipseUtil.instanceScope(), EclipseUtil.defaultScope() }));
				}

				if (DEPLOY_TARGET.PROJECT == deployTarget)
				{
					// make sure we have a saved tiapp.xml before proceeding
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					IPath projectPath = targetPath.makeRelativeTo(root.getLocation());
					IResource member = root.findMember(projectPath);
					// The tiapp check applies only when the path maps to a workspace member;
					// declining returns cancel without changing configurationStatus.
					if (member != null)
					{
						if (!ModulePackagerUIUtil.verifySavedTiapp(member.getProject()))
						{
							return Status.CANCEL_STATUS;
						}
					}
				}

				return downloadAndInstall(urls, deployTarget, targetPath, monitor);
			}
		};

		// Marked as a system job before scheduling.
		EclipseUtil.setSystemForJob(job);
		job.schedule();
		try
		{
			job.join();
		}
		catch (InterruptedException e)
		{
			// Interruption while waiting is recorded as an error.
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(),
					"Modules target configuration was interrupted before completion");
			this.configurationStatus.setStatus("error"); //$NON-NLS-1$
			return this.configurationStatus;
		}

		return this.configurationStatus;
	}

	/**
	 * Extract and return the URLs from the incoming attribute value.
	 * 
	 * @param urls
	 * @return
	 */
	protected String[] getURLs(Object urls)
	{
		// A String is split on commas, e.g. "a,b" gives {"a","b"}; an array's elements are
		// converted with toString; an empty array or any other type gives null.
		if (urls instanceof String)
		{
			return urls.toString().split(",");
		}
		else if (urls instanceof Object[])
		{
			Object[] objArray = (Object[]) urls;

			if (objArray.length == 0)
			{
				return null;
			}

			String[] urlsArray = new String[objArray.length];
			for (int i = 0; i < objArray.length; i++)
			{
				urlsArray[i] = objArray[i].toString();
			}

			return urlsArray;
		}
		return null;
	}

	protected IStatus downloadAndInstall(final String[] modulesUrls, final DEPLOY_TARGET deployTarget,
			final IPath targetPath, IProgressMonitor monitor)
	{
		try
		{
			final ProgressMonitorDialog downloadProgressMonitor = new ProgressMonitorDialog(UIUtils.getActiveShell());
			// Runs forked and cancelable inside a progress dialog, so the install does not run on
			// the UI thread.
			downloadProgressMonitor.run(true, true, new IRunnableWithProgress()
			{

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
				{
					IStatus result = TitaniumModuleUpdaterUtil.downloadAndInstall(modulesUrls, deployTarget,
							targetPath, new TitaniumModuleOverwriteHandler(), downloadProgressMonitor, monitor);

					// configure our return status
					configurationStatus.setAdditionalStatus(result);
					// Cancel maps to "incomplete", error to "error", OK, warning and info to "ok",
					// anything else to "unknown".
					switch (result.getSeverity())
					{
						case IStatus.CANCEL:
							configurationStatus.setStatus("incomplete"); //$NON-NLS-1$
							break;
						case IStatus.ERROR:
							configurationStatus.setStatus("error"); //$NON-NLS-1$
							// Recorded as, e.g., "a,b" for {"a", "b"}, as getURLs reads it back.
							configurationStatus.setAttribute(ATTRIBUTE_MODULE_URL, StringUtil.join(",", modulesUrls)); //$NON-NLS-1$
							break;
						case IStatus.OK:
						case IStatus.WARNING:
						case IStatus.INFO:
							configurationStatus.setStatus("ok"); //$NON-NLS-1$
							break;
						default:
							configurationStatus.setStatus("unknown"); //$NON-NLS-1$
							break;
					}
				}
			});
		}
		catch (Exception e)
		{
			// Any failure, including the runnable's own exceptions, is logged and marked
			// "incomplete" with an ERROR status returned.
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
			this.configurationStatus.setStatus("incomplete"); //$NON-NLS-1$
			return new Status(IStatus.ERROR, "com.solroro.titanium.ui", //$NON-NLS-1$
					Messages.ModulesConfigurationProcessor_errorDeployingModule, e);
		}
		// Reached whenever the runnable completes; the install's real outcome lives in
		// configurationStatus.
		return Status.OK_STATUS;

	}

	/**
	 * getProject
	 * 
	 * @param name
	 * @return
	 */
	protected IProject getProject(String name)
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project == null)
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "Could not locate the project named: " + name);
		}
		// Missing or closed projects are not accessible, so the caller gets null and falls back to
		// the dialog.
		if (!project.isAccessible())
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "The project '" + name + "' is not accessible");
			return null;
		}
		return project;
	}

	/**
	 * checkAttributes
	 * 
	 * @param attributes
	 * @return
	 */
	public static boolean checkAttributes(Object attributes)
	{
		if (attributes instanceof Object[])
		{
			Object[] attr = (Object[]) attributes;
			if (attr.length > 0)
			{
				if (attr[0] instanceof Object[])
				{
					for (Object element : (Object[]) attr[0])
					{
						if (!checkAttributes(new Object[] { element.toString() }))
						{
							return false;
						}
					}
					return true;
				}
				String url = (String) attr[0];
				if (StringUtil.isEmpty(url))
				{
					// An empty URL is accepted so the dialog can ask for one later.
					return true;
				}
				try
				{
					new URL(url);
					return true;
				}
				catch (MalformedURLException e)
				{
					IdeLog
							.logError(TitaniumUIIDEPlugin.getDefault(), MessageFormat.format(
									"installModule action: The given URL {0} is not valid", url), //$NON-NLS-1$
									"com.aptana.portal.ui/debug/startpage"); //$NON-NLS-1$
				}
			}
		}
		// Reached for a non-array, an empty array or a malformed URL, so a malformed URL logs two
		// errors.
		IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "installModule action: Missing URL", //$NON-NLS-1$
				"com.aptana.portal.ui/debug/startpage"); //$NON-NLS-1$
		return false;
	}

}
