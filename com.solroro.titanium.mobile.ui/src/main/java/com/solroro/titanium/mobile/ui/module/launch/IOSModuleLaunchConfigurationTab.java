/*
 * Launch configuration tab for iOS module packaging, built around an IOSModulePackagingControl. It
 * accepts only projects that pass the base check and are iOS module projects. It copies the
 * configuration's distribute_path into the settings as deployDir before the base class reads the
 * configuration. Attributes are written through ModulePackagerUIUtil under the iOS packager launch
 * type id.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.module.ModulePropertyTester;
import com.solroro.titanium.mobile.ui.module.wizard.IOSModulePackagingControl;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class IOSModuleLaunchConfigurationTab extends BaseModuleLaunchConfigurationTab
{

	/**
	 * Package-private; instances are created by IOSModuleLaunchConfigurationTabGroup.
	 */
	IOSModuleLaunchConfigurationTab()
	{
		super(new IOSModulePackagingControl());
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		return super.isProjectValid(project) && ModulePropertyTester.isIOSModuleProject(project);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration config)
	{
		try
		{
			// Stored before super.initializeFrom(config) runs; if the attribute can't be read,
			// deployDir is left unchanged and the error is only logged.
			settings.put("deployDir", config.getAttribute("distribute_path", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		super.initializeFrom(config);
	}

	@Override
	protected void updateModulePackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy launchConfigurationWorkingCopy, IProject project,
		IPath dest, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
	{
		ModulePackagerUIUtil.updateModulePackagerLaunchConfiguration(launchConfigurationWorkingCopy, project, dest,
			deployTarget);
	}

	@Override
	protected String getLaunchConfigurationTypeId()
	{
		// The same type id that IOSModulePackagerLaunchShortcut uses.
		return "com.solroro.titanium.mobile.ui.ios.module.packager.launchConfigurationType"; //$NON-NLS-1$
	}
}
