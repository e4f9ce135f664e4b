package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;

/**
 * First step of the full iOS packaging flow: the SDK, output and signing settings.
 */
public class IOSGeneralPage extends SimpleiPhonePakagingPage
{
	public IOSGeneralPage(IOSConfiguration iosConfiguration)
	{
		super("IOSGeneralPage", iosConfiguration); //$NON-NLS-1$
	}

	@Override
	public String getStepName()
	{
		return IOSConfigurationMessages.getWizardPageTitle(iosConfiguration);
	}
}
