/*
 * Wizard for running an app on an iOS device, using development provisioning profiles and a
 * run-on-device banner image. It hands the actual build and launch to a
 * RunOnDeviceIOSConfigurator.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
import com.aptana.ui.util.ImageDecoratorUtil;

import org.eclipse.debug.core.ILaunchManager;

public class RunOnDeviceWizard extends AbstractiPhonePackagingWizard {

	public RunOnDeviceWizard()
    {
        super(ProvisioningProfile.ProvisioningProfileType.DEVELOPMENT);
        setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(MobileUIPlugin.getImageDescriptor("icons/full/wizban/run_device_apple_wiz.png"))); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.solroro.titanium.mobile.ui.iphone.wizard.AbstractiPhonePackagingWizard
     * #createPackagingConfigurator()
     */
    @Override
    protected IPlatformBuildConfigurator createPackagingConfigurator() {
        // Run mode is set on the shared configuration before the configurator is created, and the
        // configurator receives that same object.
        iosConfiguration.setMode(ILaunchManager.RUN_MODE, true);
        return new RunOnDeviceIOSConfigurator(iosConfiguration,isFull);
    }
}
