/*
 * Launches a Tizen app on a device. It reads the clean-build flag and project, cleans when asked,
 * then picks the command handler matching the project's SDK version. It passes the project, the
 * Tizen deploy target, the mode, the DEVICE launch type, the deploy type and the log level to that
 * handler. Log level defaults to Trace and deploy type to development when the configuration gives
 * none.
 */
package com.solroro.titanium.tizen.core.launch;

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

public class TizenDeviceLaunchConfigurationDelegate extends
		TitaniumSingleProjectLaunchConfigurationDelegate {
	
	public void launch(ILaunchConfiguration config, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		boolean cleanBuild = TitaniumLaunchConfigurationUtil.getConfigurationCleanBuild(config);
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(config);
		
		// The clean runs only when it is requested and the project exists and is open.
		if (cleanBuild && project.isAccessible()) {
			cleanBuild(project, IncrementalProjectBuilder.CLEAN_BUILD,
					"com.solroro.titanium.core.builder", monitor);
		}

		// obtain all the configuration values and then begin a launch.
		String version = TitaniumMobileSDKTools.getProjectSDKVersion(project);
		// The handler is chosen by the project's SDK version, so different SDK versions can use
		// different command handlers.
		ITitaniumSDKCommandsHandler cmdHandler = TitaniumCorePlugin.getCommandHandler(version);

		// obtain launch parameters and then launch on the device
		DeployTarget deployTarget = getTizenDeployTarget();
		LogLevel logLevel = TitaniumLaunchConfigurationUtil.getConfigurationLogLevel(config,LogLevel.Trace);
		// A missing attribute reads as "". Any value that maps to null falls back to DEVELOPMENT
		// just below.
		ITitaniumSDKCommandsHandler.DeployType deployType = ITitaniumSDKCommandsHandler.DeployType.toDeployType(config.getAttribute("ATTR_TITANIUM_DEPLOY_TYPE", ""));

		if (deployType == null)
		{
			deployType = ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT;
		}

		// fire off the configuration to the command handler which will run the app on the device
		cmdHandler.run(project, deployTarget, mode,
				ITitaniumSDKCommandsHandler.LaunchType.DEVICE, deployType, logLevel, config,
				launch, monitor);
	}

	/**
	 * Scans DeployTarget.targets in order and returns the first whose platform argument is
	 * "tizen". It returns null when none matches, and that value is passed on to the handler as
	 * is.
	 */
	public DeployTarget getTizenDeployTarget() {
		for (DeployTarget target : DeployTarget.targets) {
			if ("tizen".equals(target.platformArg())) {
				return target;
			}
		}
		return null;
	}
}
