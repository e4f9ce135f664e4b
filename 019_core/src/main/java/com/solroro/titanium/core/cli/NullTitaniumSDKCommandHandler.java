package com.solroro.titanium.core.cli;

import org.eclipse.core.resources.IProject;

// Placeholder for the core type being written elsewhere; drop on merge.
public class NullTitaniumSDKCommandHandler
{
	public IOSInfo runPackagePrereqCheck(IProject project)
	{
		return null;
	}
}
