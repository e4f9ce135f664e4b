package com.solroro.titanium.mobileweb.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Holds the packaging choices: a project, a location and name, and three mode flags. The flags are
 * independent and no setter clears the others.
 */
public class MobileWebPackageConfiguration
{
	private IProject project;

	/**
	 * Project location.
	 */
	private String projectLocation;

	private boolean isUseNewProject;

	private boolean isUseExistingProject;

	private boolean isUseExistingFolder;
	
	private String projectName;

	public MobileWebPackageConfiguration(IProject project)
	{
		setProject(project);
	}

	/**
	 * @param project
	 *            the project to set
	 */
	public void setProject(IProject project)
	{
		this.project = project;
	}

	/**
	 * Gets project root directory location.
	 * 
	 * @return The project location
	 */
	public String getProjectLocation()
	{
		return projectLocation;
	}

	/**
	 * Gets project root directory location path
	 * 
	 * @return The project path
	 */
	public IPath getProjectLocationPath()
	{
		// Requires setProjectLocation to have been called first. The path is rebuilt from the
		// string on every call.
		return Path.fromOSString(projectLocation);
	}

	/**
	 * Sets project root directory location.
	 * 
	 * @param projectLocation
	 *            The project location
	 */
	public void setProjectLocation(String projectLocation)
	{
		this.projectLocation = projectLocation;
	}

	/**
	 * @return whether a new project is used
	 */
	public boolean isUseNewProject()
	{
		return isUseNewProject;
	}

	/**
	 * Sets if we want to create new project prior packaging
	 * 
	 * @param isUseNewProject
	 *            flag to create new project
	 */
	public void setUseNewProject(boolean isUseNewProject)
	{
		this.isUseNewProject = isUseNewProject;
	}

	/**
	 * @return whether an existing project is used
	 */
	public boolean isUseExistingProject()
	{
		return isUseExistingProject;
	}

	/**
	 * @param isUseExistingProject
	 *            set if we want to package existing project
	 */
	public void setUseExistingProject(boolean isUseExistingProject)
	{
		this.isUseExistingProject = isUseExistingProject;
	}

	/**
	 * @return the isUseExistingFolder
	 */
	public boolean isUseExistingFolder()
	{
		return isUseExistingFolder;
	}

	/**
	 * @param isUseExistingFolder
	 *            the isUseExistingFolder to set
	 */
	public void setUseExistingFolder(boolean isUseExistingFolder)
	{
		this.isUseExistingFolder = isUseExistingFolder;
	}

	/**
	 * @return the project
	 */
	public IProject getProject()
	{
		return project;
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName()
	{
		return projectName;
	}

	/**
	 * @param projectName
	 *            the projectName to set
	 */
	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}
	
	/**
	 * Returns new project handle for new project
	 * 
	 * @return the workspace project handle for the project name
	 */
	public IProject getNewProjectHandle()
	{
		// Returns only a workspace handle, so the project need not exist yet. projectName must be
		// set first.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
	}
	
	/**
	 * Checks if given project location is default location.
	 * 
	 * @return True, if project location is equal to default location. False
	 *         otherwise.
	 */
	public boolean locationIsDefault()
	{
		// The default location is the workspace location plus projectName. For example, workspace
		// "/ws" and name "app" give "/ws/app". The check is an exact, case-sensitive string match,
		// and both projectName and projectLocation must be set.
		String defaultTitaniumProjectLocation = Platform.getLocation().append(projectName).toOSString();
		String projectLocationOSString = getProjectLocationPath().toOSString();
		
		return projectLocationOSString.equals(defaultTitaniumProjectLocation);
	}
}
