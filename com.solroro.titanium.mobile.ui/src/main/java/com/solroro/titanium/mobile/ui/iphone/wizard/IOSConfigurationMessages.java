/*
 * Maps an IOSConfiguration's mode flags to the texts of the iOS wizard pages. Each method checks
 * distribution first, so a distribution configuration never has its debug-on-device flag
 * consulted.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;

/**
 * Chooses the iOS wizard texts for a configuration: distribution (ad hoc or App Store), debug on
 * device, or run on device.
 */
public class IOSConfigurationMessages
{
	public static String getInstructionsText(IOSConfiguration configuration)
	{
		if (configuration.isDistribution())
		{
			return configuration.isAdHoc() ? Messages.IPhoneDistributePage_AdHocDescription
					: Messages.IPhoneDistributePage_Description;
		}
		// A configuration that isn't for distribution gets debug on device or else run on device;
		// isAdHoc isn't consulted on this path.
		return configuration.isDebugOnDevice() ? Messages.DebugOnDevicePage_Description
				: Messages.RunOnDevicePage_Description;
	}

	public static String getWizardPageTitle(IOSConfiguration configuration)
	{
		if (configuration.isDistribution())
		{
			// Ad hoc and App Store share this one title; only the instructions and description
			// tell them apart.
			return Messages.IPhoneDistributePage_Title;
		}
		return configuration.isDebugOnDevice() ? Messages.DebugOnDevicePage_Title : Messages.RunOnDevicePage_Title;
	}

	public static String getWizardPageDescription(IOSConfiguration configuration)
	{
		if (configuration.isDistribution())
		{
			return configuration.isAdHoc() ? Messages.IPhoneDistributePage_Adhoc_Desc : Messages.IPhoneDistributePage_Desc;
		}
		return configuration.isDebugOnDevice() ? Messages.DebugOnDevicePage_Desc : Messages.RunOnDevicePage_Desc;
	}
}
