/*
 * Shared base for module packaging launch tabs. It embeds a platform-specific
 * ModulePackagingControl in the platform group and listens to it for status changes. On
 * initializeFrom, a DialogSettings object named module-package carries the deploy target, the
 * project name and any subclass entries from the configuration into the control. performApply
 * writes the control's deploy target back and passes its output location, with the project, to
 * updateModulePackagerLaunchConfiguration, which subclasses override. Validity combines the base
 * check with the last status reported by the control.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.module.wizard.ModulePackagingControl;
import com.solroro.titanium.ui.launching.BaseTitaniumLaunchConfigurationTab;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IStatusCollectorListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public abstract class BaseModuleLaunchConfigurationTab extends BaseTitaniumLaunchConfigurationTab implements
        IStatusCollectorListener {
    /**
     * Set once in the constructor; this tab registers as its listener, so edits in the control
     * arrive in statusChanged.
     */
    protected ModulePackagingControl packagingControl;
    protected DialogSettings settings;
    /**
     * Last status reported by the control; it stays null until the first change, and null counts
     * as no error.
     */
    protected IStatus status;

    /**
     * BaseModuleLaunchConfigurationTab
     */
    public BaseModuleLaunchConfigurationTab(ModulePackagingControl packagingControl) {
        this.packagingControl = packagingControl;
        // The tab registers before the control's widgets exist; createPlatformControl builds them
        // later from the same settings.
        this.packagingControl.addListener(this);
        settings = new DialogSettings("module-package"); //$NON-NLS-1$
    }

    /**
     * createPlatformControl
     * 
     * @return Group
     */
    @Override
    protected Group createPlatformControl(Composite parent) {
        Group group = super.createPlatformControl(parent);

        // The control spans both columns of the group and grows horizontally only.
        packagingControl.createContents(group, settings).setLayoutData(
                GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());

        return group;
    }

    /**
     * method getName
     * 
     * @return String
     */
    public String getName() {
        return com.solroro.titanium.mobile.iphone.launching.Messages.BaseIOSLaunchConfigurationTab_IOS_Launch_Configuration_Tab_Name;
    }

    /**
     * method statusChanged
     * 
     * @param oldStatus
     * @param newStatus
     * @return void
     */
    public void statusChanged(IStatus oldStatus, IStatus newStatus) {
        // The status is stored first so that updateStatus and any later isValid call see it;
        // marking the tab dirty and refreshing the dialog then re-runs validation and enables
        // Apply.
        status = newStatus;
        updateStatus();

        setDirty(true);
        updateLaunchConfigurationDialog();
    }

    /**
     * updateStatus
     * 
     * @return void
     */
    private void updateStatus() {
        // Example: an error status with message X shows X as the tab's error, while an OK or null
        // status clears the message.
        setErrorMessage((status != null && !status.isOK()) ? status.getMessage() : null);
    }

    /**
     * method initializeFrom
     * 
     * @param configuration
     * @return void
     */
    @Override
    public void initializeFrom(ILaunchConfiguration configuration) {
        super.initializeFrom(configuration);

        try {
            // Missing attributes are stored as empty strings, and both keys are set before
            // packagingControl.update, so the control receives them together with any subclass
            // entries such as deployDir.
            settings.put("deployTarget", configuration.getAttribute( //$NON-NLS-1$
                    "com.solroro.titanium.mobile.module.deploy_target", "")); //$NON-NLS-1$ //$NON-NLS-2$
            settings.put("deployProject", configuration.getAttribute("ATTR_PROJECT_NAME", //$NON-NLS-1$ //$NON-NLS-2$
                    "")); //$NON-NLS-1$
            packagingControl.update(settings);
        } catch (CoreException e) {
            // A read failure is logged, and the control is not updated for this configuration.
            IdeLog.logError(MobilePlugin.getDefault(), e);
        }
    }

    /**
     * method isValid
     * 
     * @param launchConfig
     * @return boolean
     */
    @Override
    public boolean isValid(ILaunchConfiguration launchConfig) {
        if (super.isValid(launchConfig)) {
            // The control's status is applied again after the base check, so a configuration the
            // base accepts still fails while the control reports a non-OK status.
            updateStatus();
            if (getErrorMessage() == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * performApply
     * 
     * @param configuration
     * @return void
     */
    @Override
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        super.performApply(configuration);

        TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget = packagingControl.getDeployTarget();
        // Stored as the target's toString text, which the Android delegate's distribute reads back
        // through DEPLOY_TARGET.valueOf.
        configuration.setAttribute("com.solroro.titanium.mobile.module.deploy_target", deployTarget.toString()); //$NON-NLS-1$

        IPath dest = packagingControl.getOutputLocation();

        IProject selectedProject = getSelectedProject();
        // fall back to the project stored in the configuration
        if (selectedProject == null) {
            try {
                // When no project is selected in the tab, the project named in the configuration
                // is used instead.
                selectedProject = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
            } catch (CoreException e) {
                // If this lookup also fails, the error is logged and null is passed on as the
                // project.
                IdeLog.logError(MobilePlugin.getDefault(), e);
            }
        }
        // Subclasses receive the project, output path and deploy target here; the Android tab
        // forwards them to AndroidLaunchConfigurationUIUtil.
        updateModulePackagerLaunchConfiguration(configuration, selectedProject, dest, deployTarget);
    }

    /**
     * updateModulePackagerLaunchConfiguration
     * 
     * @param wc
     * @param project
     * @param dest
     * @param deployTarget
     * @return void
     */
    protected void updateModulePackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, IProject project,
            IPath dest, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) {
        // empty method implementation
    }
}
