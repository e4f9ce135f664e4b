/*
 * Downloads module archives from a list of URLs and unpacks each one into an SDK, a workspace
 * project or a plain directory, collecting the per-module failures into one status. The download
 * uses one progress unit, and each archive uses one more. After deploying to an SDK, the mobile
 * SDK locator is reset. When the target resolves to a workspace project, that project's tiapp.xml
 * is scheduled to open in an editor.
 */
package com.solroro.titanium.update.module;

import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobile.module.launching.ModulePackagerUtil;
import com.solroro.titanium.update.TitaniumUpdatePlugin;
import com.aptana.core.io.efs.IOverwriteHandler;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.ide.core.io.downloader.DownloadManager;
import com.aptana.ui.util.UIUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.UIJob;

public class TitaniumModuleUpdaterUtil
{
	/**
	 * PROJECT also resolves a workspace project from the target path. DIRECTORY is the only value
	 * that passes false as processModule's fourth argument.
	 */
	public enum DEPLOY_TARGET
	{
		SDK, PROJECT, DIRECTORY
	}

	/**
	 * Downloads source urls as zip archives and deploys the contained modules
	 * in the target directory.
	 * 
	 * @param urls
	 *            source urls to download
	 * @param deployTarget
	 *            the kind of target the modules are deployed to (SDK, project
	 *            or plain directory)
	 * @param targetPath
	 *            the target directory for deploy
	 * @param overwriteHandler
	 *            an overwrite handler
	 * @param progressMonitorDialog
	 *            a progress monitor dialog if called from a UI job
	 * @param progressMonitor
	 *            a progress monitor
	 * @return a status object showing the operation's status; return the
	 *         download's manager status or an OK Status on success.
	 */
	public static IStatus downloadAndInstall(String[] urls, DEPLOY_TARGET deployTarget, IPath targetPath,
			final IOverwriteHandler overwriteHandler, ProgressMonitorDialog progressMonitorDialog,
			IProgressMonitor progressMonitor)
	{
		// One unit covers the whole download, plus one per URL for processing; for example, three
		// URLs give four units.
		SubMonitor sub = SubMonitor.convert(progressMonitor, urls.length + 1);
		try
		{
			// Download files and retrieve their locations
			DownloadManager downloadManager = new DownloadManager();
			for (String url : urls)
			{
				// Surrounding whitespace is trimmed. A malformed URL throws MalformedURLException,
				// which is caught below as an IOException and reported with the deploy error text.
				downloadManager.addURL(new URL(url.trim()));
			}
			IStatus downloadResult = downloadManager.start(sub.newChild(1));

			// Unzip and install files
			if (downloadResult.isOK() && !progressMonitor.isCanceled())
			{
				List<IPath> downloadedModules = downloadManager.getContentsLocations();

				IProject targetProject = null;
				if (deployTarget.equals(DEPLOY_TARGET.PROJECT))
				{
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					// If the target lies outside the workspace or no resource exists at that path,
					// targetProject stays null. processModule then gets no project and false as
					// its fifth argument, and no tiapp.xml is opened.
					IPath projectPath = targetPath.makeRelativeTo(root.getLocation());
					IResource member = root.findMember(projectPath);
					if (member != null)
					{
						targetProject = member.getProject();
					}
				}

				List<IStatus> processingStatuses = new ArrayList<IStatus>(downloadedModules.size());
				if (progressMonitorDialog != null)
				{
					// Cancel is turned off once deployment starts, so the dialog cannot abort
					// between archives.
					progressMonitorDialog.setCancelable(false);
				}
				for (IPath moduleZip : downloadedModules)
				{
					IStatus processingStatus = ModulePackagerUtil.processModule(targetProject, moduleZip, targetPath,
							!deployTarget.equals(DEPLOY_TARGET.DIRECTORY), (targetProject != null), overwriteHandler,
							SubMonitor.convert(sub.newChild(1)));
					// Only failures are kept. A multi-status is flattened to its children, so the
					// result has a single level.
					if (!processingStatus.isOK())
					{
						if (processingStatus.isMultiStatus())
						{
							processingStatuses.addAll(CollectionsUtil.newList(processingStatus.getChildren()));
						}
						else
						{
							processingStatuses.add(processingStatus);
						}
					}
				}
				// The reset runs even when some modules failed.
				if (DEPLOY_TARGET.SDK.equals(deployTarget))
				{
					SDKLocator sdkLocator = TitaniumCorePlugin.getDefault().getSDKManager()
							.getInstance(TitaniumMobileSDKLocator.class);
					if (sdkLocator != null)
					{
						sdkLocator.reset();
					}
				}
				if (targetProject != null)
				{
					openTiApp(targetProject);
				}
				if (!processingStatuses.isEmpty())
				{
					// A single failure is returned as is. Several failures are wrapped in a
					// MultiStatus, whose severity follows its worst child.
					if (processingStatuses.size() == 1)
					{
						return processingStatuses.get(0);
					}
					return new MultiStatus("com.solroro.titanium.update", 0, processingStatuses //$NON-NLS-1$
							.toArray(new IStatus[processingStatuses.size()]),
							Messages.TitaniumModuleUpdaterUtil_moduleAttachementExceptions, null);
				}
			}
			else
			{
				return downloadResult;
			}
		}
		catch (CoreException e)
		{
			// Any CoreException from the download or module processing is reported with the
			// download error text.
			return new Status(IStatus.ERROR, "com.solroro.titanium.update", //$NON-NLS-1$
					Messages.ModulesConfigurationProcessor_errorDowloadingModule, e);
		}
		catch (IOException e)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.update", //$NON-NLS-1$
					Messages.ModulesConfigurationProcessor_errorDeployingModule, e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Schedules, rather than runs, a UI job. The job opens tiapp.xml at the project root when the
	 * file exists and a workbench page is active, logs any editor failure, and always reports OK.
	 */
	protected static void openTiApp(final IProject targetProject) throws PartInitException
	{
		Job openEditor = new UIJob("Opening tiapp...") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				IFile tiapp = targetProject.getFile(new Path("tiapp.xml")); //$NON-NLS-1$
				IWorkbenchPage activePage = UIUtils.getActivePage();
				if (tiapp != null && activePage != null && tiapp.exists())
				{
					try
					{
						IDE.openEditor(activePage, tiapp);
					}
					catch (PartInitException e)
					{
						IdeLog.logError(TitaniumUpdatePlugin.getDefault(), e);
					}
				}
				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(openEditor);
		// The job starts no sooner than 500 ms after scheduling.
		openEditor.schedule(500);
	}
}
