/*
 * Ad hoc distribution wizard: runs the shared distribution wizard with the ad hoc provisioning
 * profile type and requires build output before packaging.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;

/**
 * This is the iOS ad hoc distribution Wizard
 */
public class AdhocWizard extends DistributeWizard
{
	
	public AdhocWizard()
	{
		super(ProvisioningProfile.ProvisioningProfileType.ADHOC);
	}

	@Override
	protected IPlatformBuildConfigurator createPackagingConfigurator()
	{
		// The flag must be set before the parent builds the configurator, which reads the same
		// iosConfiguration.
		iosConfiguration.setOutputRequired(true);
		return super.createPackagingConfigurator();
	}
}
