package com.solroro.titanium.mobile.android;

import java.util.List;

import org.eclipse.core.runtime.IPath;

import com.aptana.core.util.VersionUtil;
import com.solroro.titanium.core.SDKEntity;

/**
 * One Android target of an Android SDK: its Android version, target id (such as "android-15" or
 * "Google Inc.:Google APIs:15"), API level, ABI (may be null) and skins. The path is the SDK
 * folder.
 */
public class AndroidSDKEntity extends SDKEntity implements Comparable<AndroidSDKEntity>
{
	private final String id;
	private final String apiLevel;
	private final String abi;
	private final List<String> skins;

	public AndroidSDKEntity(String version, IPath sdkPath, String id, String apiLevel, String abi, List<String> skins)
	{
		super(version, sdkPath);
		this.id = id;
		this.apiLevel = apiLevel;
		this.abi = abi;
		this.skins = skins;
	}

	public String getId()
	{
		return id;
	}

	public String getAPILevel()
	{
		return apiLevel;
	}

	public String getABI()
	{
		return abi;
	}

	public List<String> getSkins()
	{
		return skins;
	}

	/** By API level, then target id and ABI. */
	public int compareTo(AndroidSDKEntity other)
	{
		int result = VersionUtil.compareVersions(apiLevel, other.apiLevel);
		if (result == 0)
		{
			result = String.valueOf(id + abi).compareTo(String.valueOf(other.id + other.abi));
		}
		return result;
	}
}
