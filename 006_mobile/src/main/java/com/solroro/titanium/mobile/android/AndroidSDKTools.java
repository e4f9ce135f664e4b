package com.solroro.titanium.mobile.android;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;

/**
 * Paths of the Android tools in the project's Titanium SDK.
 */
public class AndroidSDKTools
{
	/** The Fastdev script, {@code android/fastdev.py} of the project's Titanium SDK. */
	public static IPath getAndroidFastDevToolPath(IProject project) throws CoreException
	{
		return TitaniumMobileSDKTools.getProjectSDK(project).getPath().append("android").append("fastdev.py"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The Android builder script, {@code android/builder.py} of the project's Titanium SDK. */
	public static IPath getAndroidEmulatorToolPath(IProject project) throws CoreException
	{
		return TitaniumMobileSDKTools.getProjectSDK(project).getPath().append("android").append("builder.py"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The Android API level that a Titanium SDK builds with: "androidAPILevel" in its manifest.json,
	 * or null when it names none.
	 */
	public static String getRequiredAndroidAPILevel(SDKEntity titaniumSDK)
	{
		Object level = MobileSDKEntity.getManifest(titaniumSDK.getPath()).get("androidAPILevel"); //$NON-NLS-1$
		return (level == null) ? null : level.toString();
	}
}
