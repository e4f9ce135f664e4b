package com.solroro.titanium.mobile.blackberry;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.SDKEntity;

/**
 * One target of a BlackBerry NDK; the path is the NDK folder.
 */
public class BlackBerrySDKEntity extends SDKEntity
{
	public BlackBerrySDKEntity(String version, IPath ndkPath)
	{
		super(version, ndkPath);
	}
}
