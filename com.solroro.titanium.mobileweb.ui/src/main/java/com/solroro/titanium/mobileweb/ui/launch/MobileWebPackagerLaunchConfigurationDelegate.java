/*
 * Packages the configured project through MobileWebPackagerUtil regardless of launch mode, marks
 * the monitor done, then removes the launch from the launch manager so the packaging run does not
 * remain in the launch list.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch configuration delegate for the Mobile Web packager.
 */
public class MobileWebPackagerLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{

	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
		throws CoreException
	{
		MobileWebPackagerUtil.packageProject(configuration, monitor, true);
		monitor.done();

		// remove the packaging launch once done
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
	}
}
