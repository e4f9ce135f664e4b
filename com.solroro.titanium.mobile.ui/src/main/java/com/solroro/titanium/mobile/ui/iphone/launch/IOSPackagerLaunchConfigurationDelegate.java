/*
 * Runs an iOS packaging launch as a background job: it picks the deploy target from the project,
 * starts the SDK packaging process, attaches it to the launch, and then runs the SDK's
 * post-package step. The post-package status decides which dialog appears: an error dialog, a
 * success dialog that can open the output in Finder, or, after the process has ended with exit
 * code zero, a plain success message.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.iphone.launching.Messages;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.URIUtil;
import com.aptana.ui.util.UIUtils;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.util.SafeRunnable;

public class IOSPackagerLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{

	@Override
	public void launch(final ILaunchConfiguration configuration, String mode, final ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{

		final IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);

		// launch only schedules this job and returns, so errors are reported through the job's
		// status and dialogs rather than thrown to the caller.
		Job job = new Job(Messages.IOSPackagerLaunchConfigurationDelegate_iosDistibutionJobName)
		{

			protected IStatus run(IProgressMonitor mon)
			{
				// -1 is the unknown amount of work, so the monitor shows indeterminate progress.
				mon.beginTask(Messages.IOSPackagerLaunchConfigurationDelegate_CreatingDistribution_Message, -1);
				if (mon.isCanceled())
				{
					return Status.CANCEL_STATUS;
				}
				TitaniumProject tiProject = new TitaniumProject(project);

				if (mon.isCanceled())
				{
					return Status.CANCEL_STATUS;
				}

				try
				{
					SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);
					ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin.getCommandHandler(sdk.getVersion());
					// Same choice as runIOSAdHocProcess: universal first, then iPad, else iPhone.
					DeployTarget target = DeployTarget.IPHONE;
					if (tiProject.isUniversalDeployTarget())
					{
						target = DeployTarget.IOS;
					}
					else if (tiProject.isIPadDeployTarget())
					{
						target = DeployTarget.IPAD;
					}
					Process osProcess = handler.packageProject(project, target, LogLevel.Trace, configuration,
							mon);
					// An absent distribute_path becomes an empty path; app store packaging removes
					// this attribute, so the empty path is the normal case there.
					String outputPathValue = configuration.getAttribute("distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
					IPath outputPath = Path.fromOSString(outputPathValue);
					// The device family is lowercased; for example "IPad" becomes "ipad".
					// Universal projects override it with "universal" and an empty family becomes
					// "unknown".
					String targetDevice = tiProject.getDeviceFamily().toLowerCase();
					if (tiProject.isUniversalDeployTarget())
					{
						targetDevice = "universal"; //$NON-NLS-1$
					}
					if (StringUtil.isEmpty(targetDevice))
					{
						targetDevice = "unknown"; //$NON-NLS-1$
					}

					// The process is registered with the launch before the launch attributes are
					// set and before the post-package step runs.
					IProcess process = DebugPlugin.newProcess(launch, osProcess,
							Messages.IOSPackagerLaunchConfigurationDelegate_PackagerProcess_Label);
					launch.addProcess(process);
					launch.setAttribute("appName", tiProject.getAppName()); //$NON-NLS-1$
					launch.setAttribute("appType", targetDevice); //$NON-NLS-1$
					launch.setAttribute("outputPath", outputPath.toPortableString()); //$NON-NLS-1$
					launch.setAttribute("distributionType", Messages.IOSPackagerLaunchConfigurationDelegate_PackagerProcess_Label); //$NON-NLS-1$
					launch.setAttribute("ATTR_TITANIUM_DEPLOY_TARGET", "iphone"); //$NON-NLS-1$ //$NON-NLS-2$

					// The post-package step receives the still-running packaging process and
					// returns a status whose message is either an error text or, when OK, the
					// output location.
					final IStatus postProcessResult = handler.postPackageProject(osProcess, project, target,
							configuration, mon);
					if(postProcessResult.getSeverity() == IStatus.ERROR){
						UIUtils.showMessageDialogFromBgThread(1, 
								Messages.IOSPackagerLaunchConfigurationDelegate_copy_error_title, 
								postProcessResult.getMessage(), null);
					}
					else if(postProcessResult.isOK()){
						UIUtils.showMessageDialogFromBgThread(3, 
								Messages.IOSPackagerLaunchConfigurationDelegate_adhoc_successful_title, 
								MessageFormat.format(Messages.IOSPackagerLaunchConfigurationDelegate_adhoc_successful_msg, project.getName(), postProcessResult.getMessage()),
								new SafeRunnable() {

									@Override
									public void run() {
										URIUtil.openInFinder(new File(postProcessResult.getMessage()), true);
									}
								});
					}
										

					// Waiting here keeps the job, and its scheduling rule on the project, alive
					// until packaging ends; an interruption is only logged.
					try
					{
						osProcess.waitFor();
					}
					catch (InterruptedException e)
					{
						IdeLog.logError(MobilePlugin.getDefault(), "iOS Package process error", e); //$NON-NLS-1$
					}

					// A CANCEL status from the post-package step means it showed no dialog of its
					// own, so this generic message is the only feedback, and it shows only when
					// the exit code is zero.
					if (postProcessResult.getSeverity() == IStatus.CANCEL && osProcess.exitValue() == 0) {
						// show the success message only if the packaging process exited cleanly
						String successMessage = Messages.IOSPackagerLaunchConfigurationDelegate_iTunesDistSuccessMessage;
						// The ad hoc launch type gets its own wording; every other type keeps the
						// iTunes distribution message.
						if("com.solroro.titanium.mobile.ui.ios.adhoc.packager.launchConfigurationType" //$NON-NLS-1$
							.equals(configuration.getType().getIdentifier()))
						{
							successMessage = 
								Messages.IOSPackagerLaunchConfigurationDelegate_adHocDistSuccessMessage;
						}
						UIUtils.showMessageDialogFromBgThread(2, 
								Messages.IOSPackagerLaunchConfigurationDelegate_successToastTitle, 
								successMessage, null);
					}
				}
				catch (CoreException e)
				{
					// A CoreException from the SDK or handler ends the job with an error status
					// carrying the original exception.
					return new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", e.getMessage(), e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;

			}
		};
		// Using the project as the rule keeps this job from running together with other jobs whose
		// rules conflict with the project.
		job.setRule(project);
		job.schedule();
	}
}
