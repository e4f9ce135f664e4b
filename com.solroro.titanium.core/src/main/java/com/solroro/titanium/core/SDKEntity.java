package com.solroro.titanium.core;

import java.util.Objects;

import org.eclipse.core.runtime.IPath;

/**
 * An installed SDK: its version and the folder it lives in. Two entities of the same kind, version
 * and folder are equal, so an SDK read again by another locator is still the one the user chose.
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
	public boolean equals(Object other)
	{
		return other != null && other.getClass() == getClass() && Objects.equals(version, ((SDKEntity) other).version)
				&& Objects.equals(path, ((SDKEntity) other).path);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(version, path);
	}

	@Override
	public String toString()
	{
		return version;
	}
}
