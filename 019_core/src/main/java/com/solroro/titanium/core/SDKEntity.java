package com.solroro.titanium.core;

import org.eclipse.core.runtime.IPath;

/**
 * An installed SDK: its version and the folder it lives in.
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

	@Override
	public String toString()
	{
		return version;
	}
}
