package com.solroro.titanium.mobile.ui.iphone.launch;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;

/**
 * The Package menu's "Package..." command: runs {@link OpenDeployLaunchConfigurationDialogAction}, as the menu, which
 * also holds the packaging history, is a workbench menu contribution.
 */
public class OpenDeployLaunchConfigurationDialogHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event)
	{
		new OpenDeployLaunchConfigurationDialogAction().run();
		return null;
	}
}
