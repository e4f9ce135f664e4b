package com.solroro.titanium.alloy.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.IPath;

/**
 * The nature of Titanium projects written with Alloy.
 */
public class AlloyProjectNature implements IProjectNature
{
	public static final String ID = "com.solroro.titanium.alloy.core.nature"; //$NON-NLS-1$

	private IProject project;

	/**
	 * True when the project folder holds an Alloy app: an app folder with its config.json.
	 */
	public static boolean hasAlloyProjectType(IPath projectLocation)
	{
		return projectLocation.append("app").append("config.json").toFile().isFile(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void configure()
	{
	}

	public void deconfigure()
	{
	}

	public IProject getProject()
	{
		return project;
	}

	public void setProject(IProject project)
	{
		this.project = project;
	}
}
