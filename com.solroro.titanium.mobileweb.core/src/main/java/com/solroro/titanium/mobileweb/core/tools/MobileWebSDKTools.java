package com.solroro.titanium.mobileweb.core.tools;

import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobileweb.core.IMobileWebCoreConstants;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Paths of the Mobile Web tools in a project's Titanium SDK.
 */
public class MobileWebSDKTools
{
	/**
	 * The SDK's mobileweb/builder.py for the SDK the project's tiapp.xml names.
	 * 
	 * @throws CoreException
	 *             when that SDK is not installed
	 */
	public static IPath getMobileWebGeneratorToolPath(IProject project) throws CoreException
	{
		return TitaniumMobileSDKTools.getProjectSDK(project).getPath().append(IMobileWebCoreConstants.MOBILEWEB_BUILDER_PY);
	}

	/**
	 * The page a Mobile Web preview opens, relative to the project: the build's index.html.
	 */
	public static IPath getMobileWebPreviewFilePath(IProject project)
	{
		return Path.fromPortableString("build/mobileweb/index.html"); //$NON-NLS-1$
	}
}
