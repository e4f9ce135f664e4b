package com.solroro.titanium.mobile.ui.iphone.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Installs the project's app on an iOS device (run) through the SDK commands.
 */
public class IOSInstallerLaunchConfigurationDelegate extends LaunchConfigurationDelegate
{
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		IOSLaunchConfigurationUtil.launchInstallOnDevice(configuration, mode, launch, monitor);
	}
}
