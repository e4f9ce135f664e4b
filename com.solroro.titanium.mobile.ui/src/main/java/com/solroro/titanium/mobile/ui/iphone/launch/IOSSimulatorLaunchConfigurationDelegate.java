package com.solroro.titanium.mobile.ui.iphone.launch;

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

@SuppressWarnings("nls")
public class IOSSimulatorLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{

	/**
	 * Optionally cleans the project, picks the command handler for the project's SDK version,
	 * converts configuration attributes into a deploy target, log level and deploy type, then
	 * passes them with the mode to the handler as a simulator launch.
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		// Both values come from the configuration; the clean flag only matters if the project is
		// also accessible.
		boolean doCleanBuild = TitaniumLaunchConfigurationUtil.getConfigurationCleanBuild(configuration);
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		// Run a clean build first, if appropriate
		if (doCleanBuild && project.isAccessible())
		{
			// A clean build needs an accessible project, so a closed or deleted project skips it
			// without error.
			cleanBuild(project, IncrementalProjectBuilder.CLEAN_BUILD, "com.solroro.titanium.core.builder", monitor); //$NON-NLS-1$
		}
		String version = TitaniumMobileSDKTools.getProjectSDKVersion(project);
		// The handler is looked up by SDK version, so the command that is run depends on the
		// project's SDK.
		ITitaniumSDKCommandsHandler commandHandler = TitaniumCorePlugin.getCommandHandler(version);
		// The attribute defaults to "iPhone" when unset.
		String deviceType = configuration.getAttribute("sim_device", "iPhone"); //$NON-NLS-1$
		DeployTarget target = DeployTarget.IPHONE;
		// Only an exact "iPad" selects the iPad target; any other value, such as "iPad Air" or an
		// empty string, keeps IPHONE.
		if ("iPad".equals(deviceType)) //$NON-NLS-1$
		{
			target = DeployTarget.IPAD;
		}
		// The level is stored as an enum constant name, so the valueOf call below throws
		// IllegalArgumentException for any string that is not one.
		String logLevel = configuration.getAttribute("ATTR_LOG_LEVEL",
				LogLevel.Info.name());
		// An unset deploy type reaches toDeployType as an empty string.
		ITitaniumSDKCommandsHandler.DeployType deployType = ITitaniumSDKCommandsHandler.DeployType.toDeployType(configuration.getAttribute(
				"ATTR_TITANIUM_DEPLOY_TYPE", ""));
		// The mode is passed through unchanged, so run and debug launches both use this path.
		commandHandler.run(
			project, target, mode, ITitaniumSDKCommandsHandler.LaunchType.SIMULATOR,
			deployType, LogLevel.valueOf(logLevel), configuration, launch, monitor);
	}

}
