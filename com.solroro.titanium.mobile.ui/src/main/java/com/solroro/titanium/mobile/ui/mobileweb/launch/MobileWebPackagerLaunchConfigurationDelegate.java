/*
 * Packages the project described by the launch configuration through the packager utility, then
 * marks the monitor done and removes the launch from the launch manager.
 */
package com.solroro.titanium.mobile.ui.mobileweb.launch;

import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class MobileWebPackagerLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration,
	 * java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{

		MobileWebPackagerUtil.packageProject(configuration, monitor, true);
		monitor.done();

		// The launch is removed only after packaging returns. If packaging throws, this line is
		// not reached and the exception goes to the caller.
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
	}

}
