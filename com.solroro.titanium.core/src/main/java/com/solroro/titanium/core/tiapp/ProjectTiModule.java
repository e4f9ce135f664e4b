package com.solroro.titanium.core.tiapp;

/**
 * A module installed in a project's <code>modules</code> folder.
 */
public class ProjectTiModule extends AbstractTiModule
{
	public ProjectTiModule(String id)
	{
		super(id);
	}

	public String getTypeString()
	{
		return "project"; //$NON-NLS-1$
	}
}
