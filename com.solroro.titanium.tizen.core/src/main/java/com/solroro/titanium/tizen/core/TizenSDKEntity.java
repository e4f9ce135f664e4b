/*
 * SDK entry that pairs a version string, taken from a platforms folder name, with the SDK root
 * path.
 */
package com.solroro.titanium.tizen.core;

import com.solroro.titanium.core.SDKEntity;

import org.eclipse.core.runtime.IPath;

/**
 * TizenSDKEntity
 */
public class TizenSDKEntity extends SDKEntity {

	/**
	 * TizenSDKEntity
	 * 
	 * @param version
	 * @param file
	 */
	public TizenSDKEntity(String version, IPath file) {
		super(version, file);
	}

}
