package com.solroro.titanium.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

// Placeholder for the core type being written elsewhere; drop on merge.
public abstract class SDKLocator
{
	protected IStatus initializationStatus = Status.OK_STATUS;
	private final IPath sdkPath;
	private List<SDKEntity> entities;

	public SDKLocator(IPath sdkPath)
	{
		this.sdkPath = sdkPath;
	}

	protected abstract void initialize(IPath sdkPath);

	protected void addEntity(SDKEntity entity)
	{
		entities.add(entity);
	}

	protected synchronized void lazyInitialize()
	{
		if (entities == null)
		{
			entities = new ArrayList<SDKEntity>();
			initialize(sdkPath);
		}
	}

	public IStatus getInitializationStatus()
	{
		lazyInitialize();
		return initializationStatus;
	}

	public List<SDKEntity> getAvailable()
	{
		lazyInitialize();
		return entities;
	}

	public SDKEntity getLatestVersion()
	{
		List<SDKEntity> all = getAvailable();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	public SDKEntity findVersion(String version)
	{
		for (SDKEntity entity : getAvailable())
		{
			if (entity.getVersion().equals(version))
			{
				return entity;
			}
		}
		return null;
	}

	public IPath getSDKPath()
	{
		return sdkPath;
	}

	public synchronized void reset()
	{
		entities = null;
	}
}
