package com.solroro.titanium.core.platform;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;

/**
 * What a Titanium project type ("mobile", "desktop", ...) brings to the IDE: its nature, its SDKs and the set-up of
 * an imported project.
 */
public interface IPlatformTypeConfigurator
{
	String getProjectNatureId();

	List<SDKEntity> getAvailableSDKs();

	/**
	 * Completes the set-up of a project just imported with this type's nature.
	 */
	void postProjectImport(IProject project, TitaniumProject tiProject, IProgressMonitor monitor)
			throws CoreException;
}
