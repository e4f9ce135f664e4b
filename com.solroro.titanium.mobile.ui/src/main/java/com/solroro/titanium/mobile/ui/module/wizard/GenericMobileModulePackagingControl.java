/*
 * Module packaging control that lists every open workspace project with the Titanium mobile nature
 * as a target app, with no check of deploy targets.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.logging.IdeLog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Module packaging control that offers every open Titanium mobile app project.
 */
public class GenericMobileModulePackagingControl extends ModulePackagingControl
{

	@Override
	protected Set<String> getValidMobileProjectNames()
	{
		Set<String> names = new HashSet<String>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			try
			{
				// isAccessible skips closed or missing projects, and a CoreException from
				// hasNature is logged and leaves out only that project.
				if (project.isAccessible() && project.hasNature("com.solroro.titanium.mobile.nature")) //$NON-NLS-1$
				{
					names.add(project.getName());
				}
			}
			catch (CoreException e)
			{
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
			}
		}
		return names;
	}
}
