/*
 * Supplies the module packaging control with the names of open workspace projects that have the
 * mobile nature and an iphone or ipad folder under Resources or build, as
 * MobileDeployTargetsDetector reports them.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

import com.solroro.titanium.mobile.MobileDeployTargetsDetector;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.logging.IdeLog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * IOS module packaging control
 * 
 */
public class IOSModulePackagingControl extends ModulePackagingControl
{

	@Override
	protected Set<String> getValidMobileProjectNames()
	{
		// Collects app projects (app nature, not module nature) whose location lists an iphone or ipad
		// deploy target.
		Set<String> projectNames = new HashSet<String>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			try
			{
				if(project.isAccessible() && project.hasNature("com.solroro.titanium.mobile.nature"))
				{
					Set<String> targets = MobileDeployTargetsDetector.detect(project.getLocation());
					// Either device folder is enough: Resources/ipad alone qualifies, while a
					// project with only android and mobileweb folders does not.
					if (targets != null && (targets.contains("iphone") || targets.contains("ipad")))
					{
						projectNames.add(project.getName());
					}
				}
			}
			catch (CoreException e1)
			{
				// The error is logged and the project skipped, so the remaining projects are still
				// checked.
				IdeLog.logError(MobileUIPlugin.getDefault(), e1);
			}
		}
		return projectNames;
	}
}
