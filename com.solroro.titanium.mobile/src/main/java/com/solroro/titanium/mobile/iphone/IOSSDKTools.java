package com.solroro.titanium.mobile.iphone;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;

/**
 * Paths of the iOS tools in the project's Titanium SDK.
 */
public class IOSSDKTools
{
	/** The iPhone builder script, {@code iphone/builder.py} of the project's Titanium SDK. */
	public static IPath getIPhoneEmulatorToolPath(IProject project) throws CoreException
	{
		return TitaniumMobileSDKTools.getProjectSDK(project).getPath().append("iphone").append("builder.py"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
