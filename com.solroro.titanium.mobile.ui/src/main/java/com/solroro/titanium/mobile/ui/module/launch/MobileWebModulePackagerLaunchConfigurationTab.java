/*
 * Restricts the module packaging launch tab to Mobile Web. A project is accepted only when the
 * base check passes, the project carries the module nature, and its detected deploy targets
 * include "mobileweb". When a configuration is loaded, its stored distribute path is copied into
 * the shared settings under "deployDir" before the base class reads the configuration. Writing the
 * configuration back is handed to the packaging UI helper.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.mobile.MobileDeployTargetsDetector;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.module.wizard.MobileWebModulePackagingControl;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.logging.IdeLog;

import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Mobile Web module launch configuration tab
 * 
 */
public class MobileWebModulePackagerLaunchConfigurationTab extends BaseModuleLaunchConfigurationTab
{

	MobileWebModulePackagerLaunchConfigurationTab()
	{
		super(new MobileWebModulePackagingControl());
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		boolean hasNature = false;
		try
		{
			// A CoreException here is logged and leaves hasNature false, so the project is
			// rejected rather than the error reaching the dialog.
			hasNature = project.hasNature("com.solroro.titanium.mobile.module.nature");
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobileUIPlugin.getDefault(), e);
		}
		Set<String> targets = MobileDeployTargetsDetector.detect(project.getLocation());
		// A null target set from the detector counts as having no Mobile Web target.
		boolean hasTarget = targets != null && targets.contains("mobileweb");
		if (super.isProjectValid(project) && hasNature && hasTarget)
		{
			return true;
		}
		
		return false;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		try
		{
			// This runs ahead of super.initializeFrom, so the value is already in settings when
			// the base class runs; a missing attribute yields an empty string.
			settings.put("deployDir", configuration.getAttribute("distribute_path", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}

		super.initializeFrom(configuration);
	}

	@Override
	protected void updateModulePackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, IProject project,
			IPath dest, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
	{
		ModulePackagerUIUtil.updateModulePackagerLaunchConfiguration(wc, project, dest, deployTarget);
	}

}
