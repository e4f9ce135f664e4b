/*
 * Runs a BlackBerry install launch by asking the command handler of the project's Titanium SDK to
 * install on the device. The returned OS process is then attached to the launch so its output and
 * termination show in the debug UI.
 */
package com.solroro.titanium.mobile.blackberry.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;

/**
 * Installs and runs the project on the BlackBerry device of the configuration, through the command handler of the
 * project's SDK.
 */
public class BlackBerryInstallerLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{
	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		// The total work is UNKNOWN because the progress of the install is not counted here.
		monitor.beginTask(Messages.BlackBerryInstallerLaunchConfigurationDelegate_installingAppTaskName,
				IProgressMonitor.UNKNOWN);
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		// A TitaniumProject is built only to read the SDK version that picks the handler; the
		// configuration, mode, launch and monitor are passed on unchanged.
		Process installer = TitaniumCorePlugin.getCommandHandler(new TitaniumProject(project).getSDKVersion())
				.installOnDevice(project, DeployTarget.BLACKBERRY, configuration, mode, launch, monitor);
		// A null process means the handler started no installer, so the launch fails with an error
		// instead of registering nothing.
		if (installer == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.BlackBerryInstallerLaunchConfigurationDelegate_installerFailure));
		}
		// Wrapping the OS process in an IProcess lets the launch track its streams and its exit.
		DebugPlugin.newProcess(launch, installer, Messages.BlackBerryLaunchConfigurationUtil_appInstaller);
		monitor.done();
	}
}
