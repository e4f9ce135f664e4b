/*
 * Launch shortcut that creates Android module packager configurations under the same type id as
 * the Android module tab, filling new configurations with the SDK deploy defaults from
 * ModulePackagerUIUtil.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class AndroidModulePackagerLaunchShortcut extends AbstractTitaniumLaunchShortcut {
    protected String getLaunchConfigurationTypeId() {
        return "com.solroro.titanium.mobile.ui.android.module.packager.launchConfigurationType"; //$NON-NLS-1$
    }

    /**
     * Packages into the Titanium SDK.
     */
    protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy wc) {
        ModulePackagerUIUtil.setSDKDefaults(wc);
    }
}
