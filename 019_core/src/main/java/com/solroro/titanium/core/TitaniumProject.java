package com.solroro.titanium.core;

import org.eclipse.core.resources.IProject;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumProject
{
	private final IProject project;

	public TitaniumProject(IProject project)
	{
		this.project = project;
	}

	public IProject getProject()
	{
		return project;
	}

	public String getAppID()
	{
		return null;
	}

	public String getAppName()
	{
		return null;
	}

	public String getGUID()
	{
		return null;
	}

	public String getSDKVersion()
	{
		return null;
	}

	public ITiAppModel getTiAppModel()
	{
		return null;
	}

	public String getDeviceFamily()
	{
		return null;
	}

	public boolean isUniversalDeployTarget()
	{
		return false;
	}
}
