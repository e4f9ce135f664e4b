package com.solroro.titanium.core;

import org.eclipse.core.runtime.IPath;

/**
 * PLACEHOLDER, drop on merge: stands in for the SDKEntity of the SDK work so the model compiles.
 */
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
