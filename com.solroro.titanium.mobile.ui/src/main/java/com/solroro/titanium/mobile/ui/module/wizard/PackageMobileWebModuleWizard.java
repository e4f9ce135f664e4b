/*
 * Ties the module packaging wizard to Mobile Web. The wizard's page is a
 * PackageMobileWebModulePage. The launch configuration for the chosen destination and deploy
 * target is built by MobileWebPackagerUtil from the wizard's project, and any CoreException from
 * that helper passes on to the caller.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

import com.solroro.titanium.mobile.ui.mobileweb.launch.MobileWebPackagerUtil;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Mobile Web module packaging wizard
 * 
 */
public class PackageMobileWebModuleWizard extends AbstractModulePackagingWizard
{

	@Override
	protected AbstractModulePackagingPage createPage()
	{
		return new PackageMobileWebModulePage();
	}

	@Override
	protected ILaunchConfiguration generateLaunchConfig(IPath dest, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
		throws CoreException
	{
		return MobileWebPackagerUtil.createModulePackagerLaunchConfiguration(project, dest, deployTarget);
	}

}
