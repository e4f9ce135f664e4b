/*
 * Turns the distribution wizard's iOS configuration into a packager launch configuration and runs
 * it in the foreground in run mode. The result comes back to the wizard as a status instead of an
 * exception.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.iphone.launch.IOSLaunchConfigurationUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;

/**
 * Runs the packager launch (App Store, or ad hoc when output is required) of the distribution
 * wizard's configuration.
 */
@SuppressWarnings("restriction")
public class DistributeIOSConfigurator extends AbstractIOSPackagingConfigurator
{

	public DistributeIOSConfigurator(IOSConfiguration iosConfiguration, boolean isFull)
	{
		super(iosConfiguration, isFull);
	}

	@Override
	public IStatus buildConfiguration(IProgressMonitor monitor)
	{
		try
		{
			// Creating the configuration and launching it can each throw CoreException. Either
			// failure lands in the catch below, which wraps it in an ERROR status under the mobile
			// plugin id.
			ILaunchConfiguration configuration = IOSLaunchConfigurationUtil.createPackagerLaunchConfiguration(iosConfiguration);
			DebugUIPlugin.launchInForeground(configuration, ILaunchManager.RUN_MODE);
			return Status.OK_STATUS;
		}
		catch (CoreException e)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", Messages.DistributeWizard_LaunchConfigurationFailed_Error, e); //$NON-NLS-1$
		}
	}
}
