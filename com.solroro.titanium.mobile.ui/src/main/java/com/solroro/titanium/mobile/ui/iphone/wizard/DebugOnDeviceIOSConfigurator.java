/*
 * Sets up a debug-mode launch of an iOS app on a device, built on the run-on-device configurator.
 * createConfigurationWizardPages picks three full setup pages or one simple packaging page
 * according to isFull, and each page edits the shared iosConfiguration. buildConfiguration then
 * turns that configuration into a debug launch configuration and starts it in the background. It
 * keeps the configuration so the wizard can read it through getLaunchConfiguration once the call
 * returns. A CoreException is reported as an ERROR status rather than thrown.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.iphone.launch.IOSLaunchConfigurationUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * This is the iOS debug on device configurator
 */
public class DebugOnDeviceIOSConfigurator extends RunOnDeviceIOSConfigurator
{

	/**
	 * Assigned by buildConfiguration; it keeps its previous value, initially null, when creating
	 * the configuration throws.
	 */
	protected ILaunchConfiguration launchConfiguration;

	/**
	 * Constructor
	 * 
	 * @param configuration
	 * @param isFull
	 */
	public DebugOnDeviceIOSConfigurator(IOSConfiguration configuration, boolean isFull)
	{
		super(configuration, isFull);
	}

	/**
	 * Constructor that takes a project.
	 * 
	 * @param project
	 * @param isFull
	 */
	public DebugOnDeviceIOSConfigurator(IProject project, boolean isFull)
	{
		super(project, isFull);
	}

	@Override
	protected String getLaunchMode()
	{
		// buildConfiguration passes this mode to the background launch, so it decides how the
		// device launch runs.
		return ILaunchManager.DEBUG_MODE;
	}

	@Override
	public IWizardPage[] createConfigurationWizardPages()
	{
		if (isFull)
		{
			configurationWizardPages = new IWizardPage[] {
				new IOSGeneralPage(iosConfiguration),
				new IOSCertificatesPage(iosConfiguration),
				new IOSProvisioningPage(iosConfiguration) };
		}
		else
		{
			configurationWizardPages = new IWizardPage[] { new SimpleiPhonePakagingPage("SimplePackagePage",
					iosConfiguration,
					"com.solroro.titanium.mobile.ui.ios.device.launchConfigurationType") };
		}
		return configurationWizardPages;
	}

	@Override
	public IStatus buildConfiguration(IProgressMonitor monitor)
	{
		// The monitor is not used; the result stays OK unless creating the launch configuration
		// throws.
		IStatus status = Status.OK_STATUS;
		try
		{
			launchConfiguration = IOSLaunchConfigurationUtil.createDebugLaunchConfiguration(iosConfiguration);
			DebugUIPlugin.launchInBackground(launchConfiguration, getLaunchMode());
		}
		catch (CoreException e)
		{
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile",
					Messages.DistributeWizard_LaunchConfigurationFailed_Error, e);
		}

		return status;
	}

	/**
	 * @return the launchConfiguration
	 */
	public ILaunchConfiguration getLaunchConfiguration()
	{
		return launchConfiguration;
	}
}
