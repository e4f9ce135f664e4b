package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;

/**
 * The iOS distribution wizard: packages the project for the App Store, or for ad hoc
 * distribution, through the packager launch.
 */
public class DistributeWizard extends AbstractiPhonePackagingWizard
{

	public DistributeWizard(ProvisioningProfile.ProvisioningProfileType type)
	{
		super(type);
	}

	@Override
	protected IPlatformBuildConfigurator createPackagingConfigurator()
	{
		return new DistributeIOSConfigurator(iosConfiguration, isFull);
	}
}
