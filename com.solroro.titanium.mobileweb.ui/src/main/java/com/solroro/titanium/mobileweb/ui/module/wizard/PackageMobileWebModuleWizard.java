/*
 * Mobile Web module packaging wizard. Its factory hooks return a Mobile Web packaging page and
 * build the launch configuration through the Mobile Web packager utility. The wizard's inherited
 * project field is passed along with the chosen destination and deploy target, and any
 * CoreException is passed up to the caller.
 */
package com.solroro.titanium.mobileweb.ui.module.wizard;

import com.solroro.titanium.mobile.ui.module.wizard.AbstractModulePackagingPage;
import com.solroro.titanium.mobile.ui.module.wizard.AbstractModulePackagingWizard;
import com.solroro.titanium.mobileweb.ui.launch.MobileWebPackagerUtil;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

public class PackageMobileWebModuleWizard extends AbstractModulePackagingWizard {

	@Override
	protected AbstractModulePackagingPage createPage() {
		return new PackageMobileWebModulePage();
	}

	@Override
	protected ILaunchConfiguration generateLaunchConfig(IPath dest,
			TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) throws CoreException {
		return MobileWebPackagerUtil.createModulePackagerLaunchConfiguration(
				project, dest, deployTarget);
	}

}
