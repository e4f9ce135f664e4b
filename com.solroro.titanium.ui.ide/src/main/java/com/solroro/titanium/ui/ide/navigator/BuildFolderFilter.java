/*
 * Hides, in a viewer, the top-level "build" folder of any project that has the nature of a known
 * platform type. select returns true for every other element, for folders in projects that don't
 * exist or have none of those natures, and also when reading a nature throws. The platform
 * configurator manager comes from an overridable method.
 */
package com.solroro.titanium.ui.ide.navigator;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.platform.IPlatformTypeConfigurator;
import com.solroro.titanium.core.platform.PlatformConfiguratorManager;

import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class BuildFolderFilter extends ViewerFilter {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object,
	 * java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		boolean result = true;

		// filter out all "build" folders that exist in the top level of a Titanium project
		if (element instanceof IFolder) {
			IFolder folder = (IFolder) element;
			IProject project = folder.getProject();
			if (project != null && project.exists()) {
				try {
					PlatformConfiguratorManager platformManager = getPlatformConfiguratorManager();
					List<String> allPlatformTypes = platformManager.getAllPlatformTypes();
					boolean hasTitaniumNature = false;

					// Walks every platform type the manager reports and stops at the first one
					// whose configurator's nature the project has.
					for (String type : allPlatformTypes) {
						IPlatformTypeConfigurator configurator = platformManager.getPlatformConfiguratorByType(type);

						if (project.hasNature(configurator.getProjectNatureId())) {
							hasTitaniumNature = true;
							break;
						}
					}

					// projects without a Titanium nature are not filtered
					if (!hasTitaniumNature) {
						return true;
					}

					// The name comparison ignores case, so "Build" is hidden too; the parent check
					// limits this to folders directly under the project, so /app/build is hidden
					// but /app/src/build is not.
					if ("build".equals(folder.getName().toLowerCase())) //$NON-NLS-1$
					{
						IContainer container = folder.getParent();
						if (container instanceof IProject) {
							result = false;
						}
					}
				} catch (CoreException e) {
					// ignore
				}
			}
		}

		return result;
	}

	/**
	 * Returns the core plugin's manager; it is protected so a subclass can supply a different one.
	 */
	protected PlatformConfiguratorManager getPlatformConfiguratorManager() {
		return TitaniumCorePlugin.getDefault().getPlatformConfiguratorManager();
	}
}
