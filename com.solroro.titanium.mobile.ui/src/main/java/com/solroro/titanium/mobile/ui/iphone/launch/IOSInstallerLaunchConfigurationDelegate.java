package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Installs the project's app on an iOS device (run) through the SDK commands; in debug mode (the device debugger
 * type) the SDK commands also wait for the app on the device and connect the debugger.
 */
public class IOSInstallerLaunchConfigurationDelegate extends LaunchConfigurationDelegate
{
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		if (!ILaunchManager.DEBUG_MODE.equals(mode))
		{
			IOSLaunchConfigurationUtil.launchInstallOnDevice(configuration, mode, launch, monitor);
			return;
		}
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		TitaniumCorePlugin.getCommandHandler(TitaniumMobileSDKTools.getProjectSDKVersion(project)).run(project,
				DeployTarget.IOS, mode, ITitaniumSDKCommandsHandler.LaunchType.DEVICE,
				ITitaniumSDKCommandsHandler.DeployType.toDeployType(configuration.getAttribute(
						"ATTR_TITANIUM_DEPLOY_TYPE", "")), //$NON-NLS-1$ //$NON-NLS-2$
				TitaniumLaunchConfigurationUtil.getConfigurationLogLevel(configuration, LogLevel.Info), configuration,
				launch, monitor);
	}
}
