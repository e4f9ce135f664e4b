package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.android.launching.Messages;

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

public class AndroidPackagerLaunchConfigurationDelegate extends
		TitaniumSingleProjectLaunchConfigurationDelegate {

	public AndroidPackagerLaunchConfigurationDelegate() {
		super();
	}

	/**
	 * This returns as soon as the job is scheduled. Failures are reported through the job status
	 * and the "EXCEPTION" launch attribute instead of being thrown from here.
	 */
	public void launch(final ILaunchConfiguration configuration, String mode,
			final ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		// obtain the project from the launch configuration
		final IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		
		// create a job, scheduled with the project as its rule, that runs the distribution building layer below
		Job job  = new Job(Messages.AndroidPackagerLaunchConfigurationDelegate_distributionJobName) {

			@Override
			public IStatus run(IProgressMonitor monitor) {
				try {
					// obtain the output file location
					TitaniumProject titaniumProject = new TitaniumProject(project);
					// A missing "distribute_path" gives an empty path.
					String outputFileString = configuration.getAttribute("distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
					IPath outputFile = Path.fromOSString(outputFileString);
					
					// beginning the monitoring
					monitor.beginTask(Messages.AndroidPackagerLaunchConfigurationDelegate_CreatingDistribution_Message, IProgressMonitor.UNKNOWN);
					
					// short circuit
					if (monitor.isCanceled()) {
						// Cancellation is checked only once, before the process starts. A cancel
						// after that point does not stop packaging here.
						return Status.CANCEL_STATUS;
					}
					
					// add in the default attributes for the label provider
					// used because of the special filters
					launch.setAttribute("appName", titaniumProject.getAppName()); //$NON-NLS-1$
					launch.setAttribute("appType", "android"); //$NON-NLS-1$ //$NON-NLS-2$
					launch.setAttribute("outputPath", AndroidLaunchConfigurationUtil.computeAndroidBuildOutputPath(titaniumProject, outputFile).toPortableString()); //$NON-NLS-1$
					launch.setAttribute("distributionType", Messages.AndroidPackagerLaunchConfigurationDelegate_PackagerProcess_Label); //$NON-NLS-1$
					
					// build the distribution
					Process process = AndroidLaunchConfigurationUtil.runAndroidPackagingProcess(configuration, monitor);
					// The process is added to the launch before waiting, so its console output
					// appears while it runs.
					IProcess ip = DebugPlugin.newProcess(launch, process, Messages.AndroidPackagerLaunchConfigurationDelegate_PackagerProcess_Label);
					launch.addProcess(ip);
					
					// wait for the process to complete
					process.waitFor();
				} catch (CoreException e) {
					// The message is stored on the launch so it can be shown alongside the launch,
					// in addition to the error status.
					launch.setAttribute("EXCEPTION", e.getMessage()); //$NON-NLS-1$
					return new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", e.getMessage(), e); //$NON-NLS-1$
				} catch (InterruptedException e) {
					// ignore
				}				
				// An interrupted wait also returns OK.
				return Status.OK_STATUS;
			}				
		};
		// Using the project as the scheduling rule keeps this job from running alongside other
		// jobs whose rules conflict with the project.
		job.setRule(project);
		job.schedule();
	}
}
