/*
 * Overrides the base module packager launch delegate's hooks with Mobile Web values: the process
 * label and launching task message come from the localized strings, the platform id is
 * "mobileweb", and the analytics event id is a fixed Mobile Web distribute id.
 */
package com.solroro.titanium.mobileweb.ui.module.launch;

import com.solroro.titanium.mobile.ui.module.launch.BaseModulePackagerLaunchConfigurationDelegate;

public class MobileWebModulePackagerLaunchConfigurationDelegate extends BaseModulePackagerLaunchConfigurationDelegate
{
	@Override
	protected String getProcessName()
	{
		return Messages.MobileWebModulePackageLaunchConfigurationDelegate_Process_Label;
	}

	@Override
	protected String getTaskName()
	{
		return Messages.MobileWebModulePackageLaunchConfigurationDelegate_Launching_Message;
	}

	@Override
	protected String getPlatformId()
	{
		return "mobileweb"; //$NON-NLS-1$
	}

	@Override
	protected String getAnalyticsEventId()
	{
		return "module.distribute.mobileweb"; //$NON-NLS-1$
	}
}
