package com.solroro.titanium.core.tiapp;

/**
 * A module installed for all projects (in an SDK or the Titanium home).
 */
public class GlobalTiModule extends AbstractTiModule
{
	public GlobalTiModule(String id)
	{
		super(id);
	}

	public String getTypeString()
	{
		return "global"; //$NON-NLS-1$
	}
}
