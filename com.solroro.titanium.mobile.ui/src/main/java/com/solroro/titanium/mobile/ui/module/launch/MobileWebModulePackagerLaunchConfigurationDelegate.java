/*
 * Supplies the Mobile Web specifics to the shared module packaging launch delegate as fixed
 * values: a process label, a task message, a platform identifier and an analytics event
 * identifier.
 */
package com.solroro.titanium.mobile.ui.module.launch;

/**
 * Mobile Web module packaging launch configuration delegate
 * 
 */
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
		// The same "mobileweb" string that the tab and packaging control look for in a project's
		// detected deploy targets.
		return "mobileweb";
	}
	
	@Override
	protected String getAnalyticsEventId()
	{
		return "module.distribute.mobileweb";
	}
	
}
