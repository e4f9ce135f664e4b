/*
 * Packages a Titanium project for BlackBerry in the background. launch reads the project from the
 * configuration, schedules a Job, and returns at once. The job checks the keystore password and
 * records the app name, type, output path and distribution type on the launch. It then asks the
 * SDK-specific command handler to start the packager, registers that process with the launch so
 * its output is shown, and waits for it to exit. Failures come back as the job's error status
 * instead of being thrown from launch.
 */
package com.solroro.titanium.mobile.blackberry.launching;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

/**
 * Performs the packaging of a RIM OS Titanium application
 */
public class BlackBerryPackagerLaunchConfigurationDelegate extends
		TitaniumSingleProjectLaunchConfigurationDelegate {

    
    
	/**
	 * Returns as soon as the job is scheduled, so callers cannot rely on packaging being finished
	 * when this method returns.
	 */
	@Override
	public void launch(final ILaunchConfiguration configuration, String mode,
			final ILaunch launch, IProgressMonitor monitor)
			throws CoreException {

	    final IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
	    
		Job job = new Job(Messages.BlackBerryPackagerLaunchConfigurationDelegate_distributionJobName) {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				monitor.beginTask(
						Messages.BlackBerryPackagerLaunchConfigurationDelegate_blackBerryDistributionTaskName,
						IProgressMonitor.UNKNOWN);

				// Cancellation is checked only here, before any work starts; once the packager
				// runs, cancelling this monitor does not stop it.
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				
				try {
								        
					TitaniumProject tiProject = new TitaniumProject(project);
					
					String keystorePassword = BlackBerryLaunchConfigurationUtil.getKeystorePassword(configuration);
					
					// A null or empty keystore password ends the job with an error status before
					// any launch attribute is set or any process is started.
					if(StringUtil.isEmpty(keystorePassword)){
						return new Status(
								IStatus.ERROR,
								"com.solroro.titanium.mobile", //$NON-NLS-1$
								MessageFormat.format("{0} ({1})", Messages.BlackBerryPackagerLaunchConfigurationDelegate_faildPackagingBlackBerry, Messages.BlackBerryPackagerLaunchConfigurationDelegate_missingKeystorePassword)); //$NON-NLS-1$
					}
					
					// get output path
					IPath outputPath = Path.fromOSString(configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DISTRIBUTE_PATH, "")); //$NON-NLS-1$
					
					// These attributes are set before the packager starts, so anything reading the
					// launch sees them while the process runs.
					launch.setAttribute("appName", tiProject.getAppName()); //$NON-NLS-1$
					launch.setAttribute("appType", "blackberry"); //$NON-NLS-1$ //$NON-NLS-2$
					launch.setAttribute("outputPath", outputPath.toPortableString()); //$NON-NLS-1$
					launch.setAttribute("distributionType", Messages.BlackBerryPackagerLaunchConfigurationDelegate_blackBerryPackagerProcessName); //$NON-NLS-1$

					// The handler is chosen by the project's SDK version. The packager gets its
					// own NullProgressMonitor, so its progress never reaches this job's monitor.
					ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin
							.getCommandHandler(tiProject
									.getSDKVersion());
					Process packagerProcess = handler.packageProject(
							project, DeployTarget.BLACKBERRY,
							LogLevel.Trace, configuration,
							new NullProgressMonitor());
					IProcess process = DebugPlugin.newProcess(launch, 
							packagerProcess, 
							Messages.BlackBerryPackagerLaunchConfigurationDelegate_PackagerProcess_Label);
					launch.addProcess(process);
					// Blocks the job thread until the packager exits, so the project scheduling
					// rule stays held for the whole packaging run.
					packagerProcess.waitFor();
					
				} catch (Exception e) {
				    // Any failure, including an interrupted wait, is stored under the EXCEPTION
				    // launch attribute and returned as an error status carrying the exception.
				    monitor.done();
					launch.setAttribute("EXCEPTION", e.getMessage()); //$NON-NLS-1$
				    return new Status(IStatus.ERROR,
							"com.solroro.titanium.mobile", //$NON-NLS-1$
							e.getMessage(), e);
				}
				
				monitor.done();
				
				return Status.OK_STATUS;
			}
		
		};
		
		// Using the project as the scheduling rule keeps this job from running at the same time as
		// other jobs that lock the same project.
		job.setRule(project);
		job.schedule();
	}

}
