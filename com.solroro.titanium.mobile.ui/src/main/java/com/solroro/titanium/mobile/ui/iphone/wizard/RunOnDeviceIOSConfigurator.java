/*
 * Builds and starts the installer launch that deploys an app to an iOS device with a development
 * profile, and supplies the wizard pages that collect its settings. The wizard first calls
 * createConfigurationWizardPages to show pages that fill the shared iosConfiguration. It then
 * calls buildConfiguration to turn that same object into a launch configuration and run it.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.iphone.launch.IOSLaunchConfigurationUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.wizard.IWizardPage;

/**
 *Class to create build Configuration to run application on device
 */

public class RunOnDeviceIOSConfigurator extends AbstractIOSPackagingConfigurator {



    /**
     * @param iosConfiguration
     */
    public RunOnDeviceIOSConfigurator(IOSConfiguration iosConfiguration, boolean isFull) {
        // Reuses an iOS configuration built elsewhere, such as the one RunOnDeviceWizard has
        // already set to run mode. The isFull flag decides the page set later.
        super(iosConfiguration, isFull);
    }

    public RunOnDeviceIOSConfigurator(IProject project, boolean isFull) {
        // Builds the configuration from the project, with the provisioning profile type fixed to
        // DEVELOPMENT.
        super(project,isFull, ProvisioningProfile.ProvisioningProfileType.DEVELOPMENT);
    }

    /* (non-Javadoc)
     * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#buildConfiguration(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IStatus buildConfiguration(IProgressMonitor monitor) {
        // Stays OK unless a CoreException is caught below.
        IStatus status = Status.OK_STATUS;
        try
        {
            ILaunchManager deviceDeployLaunchManager = DebugPlugin.getDefault().getLaunchManager();
            // The same type id is handed to the simple packaging page below, so both refer to one
            // installer launch type.
            ILaunchConfigurationType deviceDeployType = deviceDeployLaunchManager.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.ios.installer.launchConfigurationType"); //$NON-NLS-1$
            // Deploy type DEVELOPMENT matches the development profile type used by the project
            // constructor and by the wizard.
            ILaunchConfiguration configuration = IOSLaunchConfigurationUtil.createInstallerLaunchConfiguration(
                    deviceDeployType,
                    ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT, iosConfiguration);

            // Taken from an overridable method so a subclass can launch the same configuration in
            // another mode.
            String mode = getLaunchMode();
            DebugUIPlugin.launchInForeground(configuration, mode);
        }
        catch (CoreException e)
        {
            // Failures are returned as an ERROR status carrying the exception as its cause, not
            // thrown, so the caller decides how to report them.
            status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", Messages.DistributeWizard_LaunchConfigurationFailed_Error, e); //$NON-NLS-1$
        }
        return status;
    }

    /**
     * Returns the launch mode used to start the installer launch configuration.
     */
    protected String getLaunchMode() {
        return ILaunchManager.RUN_MODE;
    }

    /* (non-Javadoc)
     * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#createConfigurationWizardPages()
     */
    @Override
    public IWizardPage[] createConfigurationWizardPages()
    {
      // The full flow shows general, certificate and provisioning pages in that order; the short
      // flow shows one simple packaging page.
      if (isFull)
      {
          configurationWizardPages = new IWizardPage[] {
                  new IOSGeneralPage(iosConfiguration),
                  new IOSCertificatesPage(iosConfiguration),
                  new IOSProvisioningPage(iosConfiguration)
          };
      }
      else {
        configurationWizardPages = new IWizardPage[] {
              new SimpleiPhonePakagingPage("SimplePackagePage", iosConfiguration, "com.solroro.titanium.mobile.ui.ios.installer.launchConfigurationType") //$NON-NLS-1$ //$NON-NLS-2$
        };
      }
      // Kept in the inherited field as well as returned.
      return configurationWizardPages;
    }
 }
