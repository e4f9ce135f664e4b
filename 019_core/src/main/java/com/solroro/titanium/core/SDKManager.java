package com.solroro.titanium.core;

import org.eclipse.core.runtime.IPath;

// Placeholder for the core type being written elsewhere; drop on merge.
public class SDKManager
{
	public interface SDKChangeListener
	{
		void sdkChanged(Class<? extends SDKLocator> locatorClass);
	}

	public SDKLocator getInstance(Class<? extends SDKLocator> locatorClass)
	{
		return null;
	}

	public SDKLocator getSDKLocator(Class<? extends SDKLocator> locatorClass, IPath path)
	{
		return null;
	}

	public void update(Class<? extends SDKLocator> locatorClass)
	{
	}

	public void registerPrefKey(Class<? extends SDKLocator> locatorClass, String pluginId, String prefKey)
	{
	}
}
