/*
 * Launch delegate that runs a Titanium project in the BlackBerry simulator. It reads the
 * clean-build flag and the project from the configuration, and runs a clean build with the
 * Titanium builder when one is requested. It then picks the command handler for the project's SDK
 * version and hands the run to that handler as a SIMULATOR launch with DEVELOPMENT deployment.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class BlackberrySimulatorLaunchConfigurationDelegate extends
		TitaniumSingleProjectLaunchConfigurationDelegate {

	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// perform clean build if requested
		boolean clean = TitaniumLaunchConfigurationUtil
				.getConfigurationCleanBuild(configuration);
		IProject project = TitaniumLaunchConfigurationUtil
				.getConfigurationProject(configuration);
		// The clean build runs only when it was requested and the project is accessible.
		if (clean && project.isAccessible()) {
			cleanBuild(project,
					IncrementalProjectBuilder.CLEAN_BUILD,
					"com.solroro.titanium.core.builder", monitor); //$NON-NLS-1$
		}

		// The launch event is logged by the command handler's simulator run, with the BlackBerry SDK.
		// get SDK handler for running the build
		String sdkVersion = TitaniumMobileSDKTools.getProjectSDKVersion(project);
		// The handler is chosen by the project's own SDK version, so the run uses that SDK's
		// commands.
		ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin
				.getCommandHandler(sdkVersion);
		// Trace is used when the configuration holds no log level.
		LogLevel logLevel = TitaniumLaunchConfigurationUtil
				.getConfigurationLogLevel(configuration, LogLevel.Trace);

		// now execute
		monitor.beginTask(
				com.solroro.titanium.mobile.blackberry.launching.Messages.BlackberrySimulatorLaunchConfigurationDelegate_launchingSimulator,
				-1);
		// The task started above has a total of -1, which is IProgressMonitor.UNKNOWN; the handler
		// does the work under that task.
		handler.run(project, DeployTarget.BLACKBERRY, mode,
				ITitaniumSDKCommandsHandler.LaunchType.SIMULATOR,
				ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT, logLevel,
				configuration, launch, monitor);
	}
}
