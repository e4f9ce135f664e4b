package com.solroro.titanium.core.mobile;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;

/**
 * Finds the Titanium mobile SDK of a project or a version.
 */
public class TitaniumMobileSDKTools
{
	private static final Map<String, Map<String, Object>> CACHED_SDK_INFO = new HashMap<String, Map<String, Object>>();

	private TitaniumMobileSDKTools()
	{
	}

	/**
	 * The sdk-version of the project's tiapp.xml.
	 */
	public static String getProjectSDKVersion(IProject project)
	{
		return new TitaniumProject(project).getSDKVersion();
	}

	/**
	 * The installed SDK the project's tiapp.xml names.
	 * 
	 * @throws CoreException
	 *             when that SDK is not installed
	 */
	public static SDKEntity getProjectSDK(IProject project) throws CoreException
	{
		return getSDKEntity(getProjectSDKVersion(project));
	}

	/**
	 * The installed SDK of this version.
	 * 
	 * @throws CoreException
	 *             when it is not installed
	 */
	public static SDKEntity getSDKEntity(String sdkVersion) throws CoreException
	{
		SDKEntity sdk = TitaniumMobileSDKLocator.getInstance().findVersion(sdkVersion);
		if (sdk == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, MessageFormat.format(
					"Titanium SDK {0} is not installed", sdkVersion))); //$NON-NLS-1$
		}
		return sdk;
	}

	/**
	 * The project generator script (project.py) of the SDK of this version, or null when it is not
	 * installed.
	 */
	public static IPath getProjectGeneratorToolPath(String sdkVersion)
	{
		SDKEntity sdk = TitaniumMobileSDKLocator.getInstance().findVersion(sdkVersion);
		return sdk == null ? null : sdk.getPath().append("project.py"); //$NON-NLS-1$
	}

	/**
	 * The SDK information last stored for this SDK name (e.g. "Android"); empty if none.
	 */
	public static synchronized Map<String, Object> getCachedSDKInfo(String sdkName)
	{
		Map<String, Object> info = CACHED_SDK_INFO.get(sdkName);
		return info == null ? Collections.<String, Object> emptyMap() : info;
	}

	public static synchronized void setCachedSDKInfo(String sdkName, Map<String, Object> info)
	{
		CACHED_SDK_INFO.put(sdkName, info);
	}
}
