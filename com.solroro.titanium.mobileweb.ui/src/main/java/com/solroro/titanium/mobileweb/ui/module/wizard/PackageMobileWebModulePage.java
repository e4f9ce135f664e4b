/*
 * Wizard page for packaging a Mobile Web module. It is registered as "MobileWebModulePackagePage",
 * uses a Mobile Web packaging control and takes its title from the localized messages.
 */
package com.solroro.titanium.mobileweb.ui.module.wizard;

import com.solroro.titanium.mobile.ui.module.wizard.AbstractModulePackagingPage;

public class PackageMobileWebModulePage extends AbstractModulePackagingPage {

	protected PackageMobileWebModulePage() {
		super("MobileWebModulePackagePage"); //$NON-NLS-1$
		
		modulePackagingControl = new MobileWebModulePackagingControl(); 
	}

	@Override
	public String getTitle() {
		return Messages.PackageMobileWebModulePage_PackageiOSModuleTitle;
	}
}
