package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;

/**
 * Last step of the full iOS packaging flow, that checks the provisioning profile, with the same
 * signing settings in view.
 */
public class IOSProvisioningPage extends SimpleiPhonePakagingPage
{
	public IOSProvisioningPage(IOSConfiguration iosConfiguration)
	{
		super("IOSProvisioningPage", iosConfiguration); //$NON-NLS-1$
		setDescription(iosConfiguration.isDistribution() ? Messages.IPhoneDistributeProvisioningPage_Desc
				: Messages.RunOnDeviceProvisioningPage_Desc);
	}

	@Override
	public String getStepName()
	{
		return Messages.IPhoneDistributeProvisioningPage_Title;
	}
}
