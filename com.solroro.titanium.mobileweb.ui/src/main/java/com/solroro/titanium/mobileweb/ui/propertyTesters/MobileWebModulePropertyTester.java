/*
 * Answers the isMobileWebModule expression property by checking the project of the current
 * workbench selection, ignoring the receiver passed in. A project qualifies only when it has a
 * timodule.xml file at its root and its module manifest gives mobileweb as the platform value.
 * isMobileWebModuleProject is public and static, so other code can run the same check.
 */
package com.solroro.titanium.mobileweb.ui.propertyTesters;

import com.solroro.titanium.core.TitaniumProject;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class MobileWebModulePropertyTester extends PropertyTester
{
	/* (non-Javadoc)
	 * @see org.eclipse.core.expressions.IPropertyTester#test(java.lang.Object, java.lang.String, java.lang.Object[], java.lang.Object)
	 */
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
	{
		if ("isMobileWebModule".equals(property)) //$NON-NLS-1$
		{
			IResource activeResource = UIUtils.getSelectedResource();
			// With no selected resource there is no project to check, so the property is false.
			if(activeResource == null)
				return false;
			
			IProject project = activeResource.getProject();
			return isMobileWebModuleProject(project);
		}

		return false;
	}

	/**
	 * Checks whether the project is a module whose manifest targets the mobileweb platform.
	 */
	public static boolean isMobileWebModuleProject(IProject project) {
		if (project.getFile("timodule.xml").exists()) { //$NON-NLS-1$
			TitaniumProject tiProject = new TitaniumProject(project);
			String moduleType = tiProject.getManifestModuleValue("platform"); //$NON-NLS-1$
			if ("mobileweb".equals(moduleType)) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}
}
