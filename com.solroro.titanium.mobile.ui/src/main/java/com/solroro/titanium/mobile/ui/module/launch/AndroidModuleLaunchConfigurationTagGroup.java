/*
 * Supplies the Android module packager launch dialog with a single tab, a fresh
 * AndroidModuleLaunchConfigurationTab, for every launch mode, since the mode argument is not
 * consulted.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class AndroidModuleLaunchConfigurationTagGroup extends AbstractLaunchConfigurationTabGroup {
    /**
     * createTabs
     * 
     * @param dialog
     * @param mode
     * @return void
     */
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        setTabs(new ILaunchConfigurationTab[] { new AndroidModuleLaunchConfigurationTab() });
    }
}
