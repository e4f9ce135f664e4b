package com.solroro.titanium.core.mobile;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.SDKLocator;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumMobileSDKLocator extends SDKLocator
{
	public TitaniumMobileSDKLocator(IPath sdkPath)
	{
		super(sdkPath);
	}

	public static TitaniumMobileSDKLocator getInstance()
	{
		return null;
	}

	public static String getModuleAPIVersion(IPath path)
	{
		return null;
	}

	@Override
	protected void initialize(IPath sdkPath)
	{
	}
}
