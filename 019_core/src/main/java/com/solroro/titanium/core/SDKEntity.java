package com.solroro.titanium.core;

import org.eclipse.core.runtime.IPath;

// Placeholder for the core type being written elsewhere; drop on merge.
public class SDKEntity
{
	private final String version;
	private final IPath path;

	public SDKEntity(String version, IPath path)
	{
		this.version = version;
		this.path = path;
	}

	public String getVersion()
	{
		return version;
	}

	public IPath getPath()
	{
		return path;
	}
}
