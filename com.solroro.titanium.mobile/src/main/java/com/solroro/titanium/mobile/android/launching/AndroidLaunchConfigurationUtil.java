/*
 * Resolves which Android target and emulator screen a launch configuration asks for, falling back
 * to preferences and defaults, and hands packaging to the project's Titanium SDK command handler.
 * getConfiguredScreenType calls getConfiguredSDK only when no screen is set, so a missing target
 * can surface as a CoreException from either method.
 */
package com.solroro.titanium.mobile.android.launching;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The lookups and the packaging of 007's ui.android.launch.AndroidLaunchConfigurationUtil that this plug-in's
 * command helpers and the UI plug-in's Android launches use (this plug-in can't reach the UI plug-in).
 */
public final class AndroidLaunchConfigurationUtil
{

	/**
	 * The status code both of getConfiguredSDK's errors carry.
	 */
	private static final int SDK_ERROR_CODE = 401;

	public static AndroidSDKEntity getConfiguredSDK(ILaunchConfiguration configuration) throws CoreException
	{
		String sdkVersion = configuration.getAttribute("sdk_version", (String) null);
		String abi = configuration.getAttribute("abi", (String) null);
		SDKEntity sdkEntity;
		if (sdkVersion != null)
		{
			// A null ABI takes the first target of the version; a version that matches nothing
			// throws instead of falling back to the default target.
			sdkEntity = AndroidSDKLocator.getInstance().findVersion(sdkVersion, abi);
			if (sdkEntity == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", SDK_ERROR_CODE,
						MessageFormat.format(
								Messages.AndroidBaseLaunchConfigurationDelegate_NoAndroidSDK_0_Error, sdkVersion),
						null));
			}
		}
		else
		{
			// The DEFAULT_ANDROID_SDK preference's target, else the latest installed one; null
			// only when neither yields a target.
			sdkEntity = AndroidSDKLocator.getDefaultVersion();
			if (sdkEntity == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", SDK_ERROR_CODE,
						Messages.AndroidBaseLaunchConfigurationDelegate_NoDefaultAndroidSDK_Error, null));
			}
		}
		return (AndroidSDKEntity) sdkEntity;
	}

	public static String getConfiguredScreenType(ILaunchConfiguration configuration) throws CoreException
	{
		String screenType = configuration.getAttribute("screen_type", (String) null);
		if (screenType == null)
		{
			// Only reached when screen_type is unset, so a configuration with an explicit screen
			// never needs a resolvable SDK here.
			AndroidSDKEntity androidSDKEntity = getConfiguredSDK(configuration);
			List<String> skins = androidSDKEntity.getSkins();
			if (!skins.isEmpty())
			{
				// Skins come from the target's skins sub-folders sorted by name, so this is the
				// alphabetically first one.
				screenType = skins.get(0);
			}
			else
			{
				// Used when the target has no skins folder or it is empty.
				screenType = "QVGA";
			}
		}
		return screenType;
	}

	/**
	 * Packages the configuration's project for distribution (keystore, alias and output folder from
	 * the configuration) through the SDK commands handler of the project's Titanium SDK.
	 */
	public static Process runAndroidPackagingProcess(ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		// The handler is chosen by the project's Titanium SDK version, so legacy and newer SDKs
		// package in their own way.
		return TitaniumCorePlugin.getCommandHandler(TitaniumMobileSDKTools.getProjectSDKVersion(project))
				.packageProject(project, DeployTarget.ANDROID, LogLevel.Trace, configuration, monitor);
	}

	/**
	 * The package the distribution writes into the output folder: NAME.apk.
	 */
	public static IPath computeAndroidBuildOutputPath(TitaniumProject tiProject, IPath outputPath)
	{
		// For app name "Foo" and output folder /out this gives /out/Foo.apk.
		return outputPath.append(tiProject.getAppName() + ".apk"); //$NON-NLS-1$
	}
}
