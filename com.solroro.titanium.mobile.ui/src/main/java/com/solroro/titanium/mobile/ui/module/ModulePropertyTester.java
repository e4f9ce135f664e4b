/*
 * Answers Eclipse expression property tests about the project of the currently selected resource,
 * classing it as an Android or iOS Titanium module by which marker files sit at the project root.
 * test ignores the receiver, args and expected value and fetches the selection itself through
 * UIUtils. The two static checks are also called directly, for example by the Android module
 * launch tab.
 */
package com.solroro.titanium.mobile.ui.module;

import com.aptana.ui.util.UIUtils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class ModulePropertyTester extends PropertyTester {
    /**
     * test
     */
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        // An unknown property name, or no selected resource, yields false rather than an error.
        if ("isAndroidModule".equals(property)) {
            IResource activeResource = UIUtils.getSelectedResource();
            if (activeResource == null) {
                return false;
            }
            IProject project = activeResource.getProject();
            return isAndroidModule(project);
        } else if ("isIOSModule".equals(property)) {
            IResource activeResource = UIUtils.getSelectedResource();
            if (activeResource == null) {
                return false;
            }
            IProject project = activeResource.getProject();
            return isIOSModuleProject(project);
        }
        return false;
    }

    /**
     * method isAndroidModule
     * 
     * @param project
     * @return boolean
     */
    public static boolean isAndroidModule(IProject project) {
        // Both timodule.xml and build.xml must exist at the project root; a project with only one
        // of them is not treated as an Android module.
        if (project.getFile("timodule.xml").exists() && project.getFile("build.xml").exists()) { //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        return false;
    }

    /**
     * The presence of the file is the whole test; no build.xml is required here.
     */
    public static boolean isIOSModuleProject(IProject project) {
        // check if this has the module.xcconfig
        return project.getFile("module.xcconfig").exists(); //$NON-NLS-1$
    }
}
