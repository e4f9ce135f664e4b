/*
 * Supplies the iOS values for the base packager: platform id "iphone", which also names the
 * expected zip (id-iphone-version.zip), an analytics event id, and localized task and process
 * labels.
 */
package com.solroro.titanium.mobile.ui.module.launch;

public class IOSModulePackageLaunchConfigurationDelegate extends BaseModulePackagerLaunchConfigurationDelegate
{

	@Override
	protected String getTaskName()
	{
		return Messages.IOSModulePackageLaunchConfigurationDelegate_Launching_Message;
	}

	@Override
	protected String getPlatformId()
	{
		return "iphone"; //$NON-NLS-1$
	}
	
	@Override
	protected String getAnalyticsEventId()
	{
		return "module.distribute.ios"; //$NON-NLS-1$
	}
	
	@Override
	protected String getProcessName()
	{
		return Messages.IOSModulePackageLaunchConfigurationDelegate_Process_Label;
	}
}
