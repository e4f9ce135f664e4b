package com.solroro.titanium.mobile.android;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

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
}
