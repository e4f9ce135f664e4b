package com.solroro.titanium.core.mobile;

import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.SDKEntity;

/**
 * PLACEHOLDER, drop on merge: stands in for the MobileSDKEntity of the SDK work so the model compiles.
 */
public class MobileSDKEntity extends SDKEntity
{
	public MobileSDKEntity(String version, IPath path)
	{
		super(version, path);
	}
}
