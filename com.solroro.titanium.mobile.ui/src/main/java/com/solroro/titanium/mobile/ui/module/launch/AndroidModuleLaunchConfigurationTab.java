/*
 * Launch configuration tab for packaging an Android module, built on the shared module tab with an
 * Android packaging control. It narrows project validation to projects that pass the Android
 * module check. It seeds the dialog settings with the distribution path before the base class
 * pushes the settings into the control. It also sets the process factory attribute in defaults and
 * hands applied values to the Android launch configuration utility.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.android.launch.AndroidLaunchConfigurationUIUtil;
import com.solroro.titanium.mobile.ui.module.ModulePropertyTester;
import com.solroro.titanium.mobile.ui.module.wizard.AndroidModulePackagingControl;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class AndroidModuleLaunchConfigurationTab extends BaseModuleLaunchConfigurationTab
{
    /**
     * AndroidModuleLaunchConfigurationTab
     */
    AndroidModuleLaunchConfigurationTab() {
        super(new AndroidModulePackagingControl());
    }

    /**
     * isProjectValid
     * 
     * @param project
     * @return boolean
     */
    @Override
    protected boolean isProjectValid(IProject project) {
        // The base validity test must pass as well, so a project lacking timodule.xml or build.xml
        // is rejected even if it is otherwise acceptable.
        if (super.isProjectValid(project) && ModulePropertyTester.isAndroidModule(project)) {
            return true;
        }
        return false;
    }

    /**
     * initializeFrom
     * 
     * @param configuration
     * @return void
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        try {
            // The deployDir entry has to be stored before super.initializeFrom runs, because the
            // base method calls packagingControl.update(settings) with this same settings object.
            // A configuration without distribute_path stores an empty string.
            settings.put("deployDir", //$NON-NLS-1$
                    configuration.getAttribute("distribute_path", "")); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (CoreException e) {
            // A read failure is only logged, and base initialization still runs afterwards.
            IdeLog.logError(MobilePlugin.getDefault(), e);
        }

        super.initializeFrom(configuration);
    }

    /**
     * method setDefaults
     * 
     * @param configuration
     * @return void
     */
    @Override
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        super.setDefaults(configuration);

        // Written after the base defaults, so this value wins over any value the base may have set
        // for the same key; it names the log-level filtering process factory used for Android
        // output.
        configuration.setAttribute("process_factory_id", //$NON-NLS-1$
                "com.solroro.titanium.mobile.ui.androidLogLevelFilteringProcessFactory"); //$NON-NLS-1$
    }

    /**
     * method updateModulePackagerLaunchConfiguration
     * 
     * @param wc
     * @param project
     * @param dest
     * @param deployTarget
     * @return void
     */
    @Override
    protected void updateModulePackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, IProject project,
            IPath dest, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) {
        // Called from the base performApply with the deploy target and output location taken from
        // the packaging control.
        AndroidLaunchConfigurationUIUtil.updateMobileModulePackagerLaunchConfiguration(wc, project, dest, deployTarget);
    }

    /**
     * getLaunchConfigurationTypeId
     * 
     * @return String
     */
    protected String getLaunchConfigurationTypeId() {
        // Same type id that AndroidModulePackagerLaunchShortcut returns, so configurations made by
        // the shortcut show this tab.
        return "com.solroro.titanium.mobile.ui.android.module.packager.launchConfigurationType"; //$NON-NLS-1$
    }
}
