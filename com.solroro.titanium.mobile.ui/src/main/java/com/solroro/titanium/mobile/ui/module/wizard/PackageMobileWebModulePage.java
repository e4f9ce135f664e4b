/*
 * Wizard page for Mobile Web module packaging; its constructor names the page and installs a
 * MobileWebModulePackagingControl as the page's packaging control.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

/**
 * Mobile Web module packaging page for the wizard
 * 
 */
public class PackageMobileWebModulePage extends AbstractModulePackagingPage
{

	protected PackageMobileWebModulePage()
	{
		super("MobileWebModulePackagePage");
		modulePackagingControl = new MobileWebModulePackagingControl();
	}

	@Override
	public String getTitle()
	{
		return Messages.PackageMobileWebModulePage_PackageiOSModuleTitle;
	}

}
