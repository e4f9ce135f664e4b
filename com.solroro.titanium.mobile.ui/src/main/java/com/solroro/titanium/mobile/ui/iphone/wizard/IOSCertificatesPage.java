package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;

/**
 * Step of the full iOS packaging flow that checks the signing certificate, with the same signing
 * settings in view.
 */
public class IOSCertificatesPage extends SimpleiPhonePakagingPage
{
	public IOSCertificatesPage(IOSConfiguration iosConfiguration)
	{
		super("IOSCertificatesPage", iosConfiguration); //$NON-NLS-1$
		setDescription(iosConfiguration.isDistribution() ? Messages.IPhoneDistributeCertificatesPage_Desc
				: Messages.RunOnDeviceCertificatesPage_Desc);
	}

	@Override
	public String getStepName()
	{
		return Messages.IPhoneDistributeCertificatesPage_Title;
	}
}
