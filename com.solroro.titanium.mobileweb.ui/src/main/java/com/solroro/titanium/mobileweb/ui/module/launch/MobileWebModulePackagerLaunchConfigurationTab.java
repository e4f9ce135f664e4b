/*
 * Launch configuration tab for packaging a Mobile Web module, built on the shared module tab with
 * a Mobile Web packaging control. A project is valid only when the base check passes and the
 * Mobile Web module property tester accepts it. Before the base class reads a configuration, the
 * saved distribute path is copied into the tab's settings. Working copy updates go to the shared
 * packager utility.
 */
package com.solroro.titanium.mobileweb.ui.module.launch;

import com.solroro.titanium.mobile.ui.module.launch.BaseModuleLaunchConfigurationTab;
import com.solroro.titanium.mobile.ui.module.launch.ModulePackagerUIUtil;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
import com.solroro.titanium.mobileweb.ui.module.wizard.MobileWebModulePackagingControl;
import com.solroro.titanium.mobileweb.ui.propertyTesters.MobileWebModulePropertyTester;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MobileWebModulePackagerLaunchConfigurationTab extends
		BaseModuleLaunchConfigurationTab {

	MobileWebModulePackagerLaunchConfigurationTab() {
		super(new MobileWebModulePackagingControl());
	}

	@Override
	protected boolean isProjectValid(IProject project) {
		if (super.isProjectValid(project)
				&& MobileWebModulePropertyTester.isMobileWebModuleProject(project)) {
			return true;
		}
		return false;
	}
	
	public void initializeFrom(ILaunchConfiguration configuration) {
		try {
			// Stores the "distribute_path" attribute under "deployDir", using an empty string when
			// the attribute is absent. This runs before super.initializeFrom, so the value is
			// already in settings when the base class initializes. A read failure is logged and
			// initialization still goes on.
			settings.put("deployDir", configuration.getAttribute("distribute_path", ""));
		} catch (CoreException e) {
			IdeLog.logError(MobileWebUIPlugin.getDefault(), e);
		}
		super.initializeFrom(configuration);
	}

	@Override
	protected void updateModulePackagerLaunchConfiguration(
			ILaunchConfigurationWorkingCopy wc, IProject project, IPath dest,
			TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) {
		ModulePackagerUIUtil.updateModulePackagerLaunchConfiguration(wc, project, dest, deployTarget);
	}
	
	@Override
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobileweb.ui.module.packager.launchConfigurationType"; //$NON-NLS-1$
	}
}
