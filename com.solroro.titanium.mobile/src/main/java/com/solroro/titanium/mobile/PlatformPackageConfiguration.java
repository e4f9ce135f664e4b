/*
 * Holds packaging settings: a distribution location, an SDK and the project, wrapped as a
 * TitaniumProject.
 */
package com.solroro.titanium.mobile;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;

/**
 * A simple data model object holding the settings for platform-specific packaging.
 */
public class PlatformPackageConfiguration
{
	private String location;
	/**
	 * The raw IProject is not kept, and getProject derives it from this wrapper. If the wrap
	 * fails, getProject returns null even though a project was passed in.
	 */
	private TitaniumProject tiProject;
	private SDKEntity sdk;

	/**
	 * Leaves every field null until the setters are called.
	 */
	public PlatformPackageConfiguration()
	{

	}

	public PlatformPackageConfiguration(IProject project)
	{
		setProject(project);
	}

	public void setDistributionLocation(String location)
	{
		this.location = location;
	}

	public String getDistributionLocation()
	{
		return location;
	}

	/**
	 * A null project, or any exception while building the TitaniumProject, leaves tiProject null.
	 * The exception is logged, not rethrown.
	 */
	public void setProject(IProject project)
	{
		if (project != null)
		{
			try
			{
				tiProject = new TitaniumProject(project);
			}
			catch (Exception e)
			{
				IdeLog.logError(MobilePlugin.getDefault(), e);
				tiProject = null;
			}
		}
		else
		{
			tiProject = null;
		}
	}

	public IProject getProject()
	{
		return (tiProject != null) ? tiProject.getProject() : null;
	}

	public void setSDKEntity(SDKEntity sdk)
	{
		this.sdk = sdk;
	}

	public SDKEntity getSDKEntity()
	{
		return sdk;
	}
	
	public TitaniumProject getTiProject() {
		return tiProject;
	}
}
