package com.solroro.titanium.core.mobile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.SDKEntity;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumMobileSDKTools
{
	public static SDKEntity getProjectSDK(IProject project) throws CoreException
	{
		return null;
	}

	public static String getProjectSDKVersion(IProject project)
	{
		return null;
	}

	public static SDKEntity getSDKEntity(String version) throws CoreException
	{
		return null;
	}

	public static IPath getProjectGeneratorToolPath(String sdkVersion)
	{
		return null;
	}
}
