/*
 * Packaging control whose project choices are the names of accessible workspace projects that
 * carry the Titanium mobile nature and whose detected deploy targets include "mobileweb".
 */
package com.solroro.titanium.mobileweb.ui.module.wizard;

import com.solroro.titanium.mobile.MobileDeployTargetsDetector;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.module.wizard.ModulePackagingControl;
import com.aptana.core.logging.IdeLog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class MobileWebModulePackagingControl extends ModulePackagingControl {

	@Override
	protected Set<String> getValidMobileProjectNames() {
		Set<String> mobileWebMobileProjectNames = new HashSet<String>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for(IProject project: projects)
		{
			try {
				// isAccessible is checked first, so projects that are closed or do not exist are
				// skipped before hasNature, which throws CoreException for them.
				if(project.isAccessible() && project.hasNature("com.solroro.titanium.mobile.nature")) { //$NON-NLS-1$
					Set<String> targets = MobileDeployTargetsDetector.detect(project.getLocation());
					// A null target set counts as no targets, so that project is left out.
					if(targets != null && targets.contains("mobileweb")) { //$NON-NLS-1$
						mobileWebMobileProjectNames.add(project.getName());
					}
				}
			} catch (CoreException e) {
				// A failure on one project is logged and the loop moves on to the next project, so
				// the other projects still appear.
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
			}
		}
		return mobileWebMobileProjectNames;
	}
}
