package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Creates configurations of the same type the Android module tab edits.
 */
public class AndroidModulePackagerLaunchShortcut extends AbstractTitaniumLaunchShortcut {
    protected String getLaunchConfigurationTypeId() {
        return "com.solroro.titanium.mobile.ui.android.module.packager.launchConfigurationType"; //$NON-NLS-1$
    }

    /**
     * Adds no attributes beyond those the base shortcut sets.
     */
    protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy wc) {
        // empty method implementation
    }
}
