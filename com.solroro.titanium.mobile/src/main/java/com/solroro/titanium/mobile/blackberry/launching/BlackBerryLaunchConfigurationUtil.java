/*
 * Reads BlackBerry attributes from launch configurations and builds packager and installer launch
 * configurations from a BlackBerryConfiguration. The NDK target comes from the shared
 * BlackBerrySDKLocator. Both create paths go through newWorkingCopy, which sets the project, SDK
 * version, NDK path and output capture, then add their own attributes and save. Passwords come
 * from the BlackBerryConfiguration or from the secure storage of BlackBerrySDKTools and end up as
 * launch attributes.
 */
package com.solroro.titanium.mobile.blackberry.launching;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

import com.aptana.core.util.StringUtil;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;

/**
 * Reads the BlackBerry settings of a launch configuration; text attributes default to "".
 */
public class BlackBerryLaunchConfigurationUtil
{
	/**
	 * The NDK target of the configured version, or the latest one when no version is set; a
	 * CoreException when it is not found.
	 */
	public static BlackBerrySDKEntity getConfiguredSDK(ILaunchConfiguration configuration) throws CoreException
	{
		// The default is null, so only a missing attribute, not an empty string, selects the
		// latest target.
		String version = configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_SDK_VERSION,
				(String) null);
		BlackBerrySDKLocator locator = BlackBerrySDKLocator.getInstance();
		// A set version must be found by findVersion; there is no fallback to the latest target
		// when it is not installed.
		SDKEntity sdk = (version == null) ? locator.getLatestVersion() : locator.findVersion(version);
		if (sdk == null)
		{
			// The message tells the two failures apart: no latest target at all, or the configured
			// version missing.
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
					(version == null) ? Messages.BlackBerryLaunchConfigurationUtil_defaultSDKNotFound
							: Messages.BlackBerryLaunchConfigurationUtil_sdkNotFound));
		}
		// The cast holds because BlackBerrySDKLocator.initialize adds only BlackBerrySDKEntity
		// objects.
		return (BlackBerrySDKEntity) sdk;
	}

	public static String getSimulatorIPAddress(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_SIMULATOR_IP, StringUtil.EMPTY);
	}

	public static String getDeviceIPAddress(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEVICE_IP, StringUtil.EMPTY);
	}

	public static String getDevicePassword(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEVICE_PASSWORD,
				StringUtil.EMPTY);
	}

	public static String getConfiguredDebugTokenPath(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEBUG_TOKEN_PATH,
				StringUtil.EMPTY);
	}

	public static String getPackagingOutputDir(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DISTRIBUTE_PATH,
				StringUtil.EMPTY);
	}

	public static String getKeystorePassword(ILaunchConfiguration configuration) throws CoreException
	{
		return configuration.getAttribute(IBlackberryLaunchConfigurationConstants.ATTR_KEYSTORE_PASSWORD,
				StringUtil.EMPTY);
	}

	/**
	 * The password only takes effect once the working copy is saved.
	 */
	public static void setKeystorePassword(ILaunchConfigurationWorkingCopy configuration, String password)
	{
		configuration.setAttribute(IBlackberryLaunchConfigurationConstants.ATTR_KEYSTORE_PASSWORD, password);
	}

	/**
	 * The packager configuration of the project writing to the configuration's folder: the one saved before, or a
	 * new one signed with the keystore password of the BlackBerry preferences.
	 */
	public static ILaunchConfiguration createPackagerLaunchConfiguration(BlackBerryConfiguration configuration)
			throws CoreException
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager
				.getLaunchConfigurationType(IBlackberryLaunchConfigurationConstants.ID_BLACKBERRY_PACKAGER_LAUNCH_CONFIGURATION_TYPE);
		IProject project = configuration.getProject();
		String location = configuration.getDistributionLocation();
		// A packager configuration is reused when both its project name and its output folder
		// match; only the first match is used, so repeated packaging to one folder does not add
		// configurations.
		for (ILaunchConfiguration existing : manager.getLaunchConfigurations(type))
		{
			if (project.getName().equals(existing.getAttribute("ATTR_PROJECT_NAME", StringUtil.EMPTY)) //$NON-NLS-1$
					&& location.equals(getPackagingOutputDir(existing)))
			{
				ILaunchConfigurationWorkingCopy wc = existing.getWorkingCopy();
				// A reused configuration still gets the current keystore password from secure
				// storage, so a changed password reaches it.
				setKeystorePassword(wc, BlackBerrySDKTools.getKeystorePassword());
				return wc.doSave();
			}
		}
		// With no match a new configuration is created for the project.
		ILaunchConfigurationWorkingCopy wc = newWorkingCopy(manager, type, configuration);
		// Storing the folder under ATTR_DISTRIBUTE_PATH is what lets getPackagingOutputDir match
		// this configuration on the next call.
		wc.setAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DISTRIBUTE_PATH, location);
		setKeystorePassword(wc, BlackBerrySDKTools.getKeystorePassword());
		return wc.doSave();
	}

	public static void setDevicePassword(ILaunchConfigurationWorkingCopy configuration, String password)
	{
		configuration.setAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEVICE_PASSWORD, password);
	}

	/**
	 * A new installer configuration that runs the project on the device of the BlackBerry configuration.
	 */
	public static ILaunchConfiguration createInstallerLaunchConfiguration(BlackBerryConfiguration configuration)
			throws CoreException
	{
		// Unlike the packager, an installer configuration is always created new and never reused.
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationWorkingCopy wc = newWorkingCopy(manager, manager
				.getLaunchConfigurationType(IBlackberryLaunchConfigurationConstants.ID_BLACKBERRY_INSTALLER_LAUNCH_CONFIGURATION_TYPE),
				configuration);
		// The debug token, device IP and password are copied as the BlackBerryConfiguration holds
		// them.
		wc.setAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEBUG_TOKEN_PATH, configuration.getDebugTokenPath());
		wc.setAttribute(IBlackberryLaunchConfigurationConstants.ATTR_DEVICE_IP, configuration.getDeviceIP());
		setDevicePassword(wc, configuration.getDevicePassword());
		return wc.doSave();
	}

	/**
	 * A new installer configuration for the project with the NDK target and debug token given; a null device IP
	 * means the device (and its password) of the BlackBerry preferences.
	 */
	public static ILaunchConfiguration createInstallerLaunchConfiguration(IProject project, SDKEntity sdk,
			IPath debugTokenPath, String deviceIP) throws CoreException
	{
		// The device password is not set on this path, so it stays null and setDevicePassword
		// receives null.
		BlackBerryConfiguration configuration = new BlackBerryConfiguration(project);
		// setSDKEntity must come before the delegate call because newWorkingCopy reads
		// getSDKEntity and uses its version and path.
		configuration.setSDKEntity(sdk);
		// debugTokenPath must be non-null, since toOSString is called on it.
		configuration.setDebugTokenPath(debugTokenPath.toOSString());
		configuration.setDeviceIP(deviceIP);
		return createInstallerLaunchConfiguration(configuration);
	}

	/** A new configuration of the type for the project and NDK target of the BlackBerry configuration. */
	private static ILaunchConfigurationWorkingCopy newWorkingCopy(ILaunchManager manager, ILaunchConfigurationType type,
			BlackBerryConfiguration configuration) throws CoreException
	{
		IProject project = configuration.getProject();
		// A null container stores the configuration in the workspace metadata rather than in a
		// project; for type "T" and project "App" the base name is "T - App", which the manager
		// makes unique among existing names.
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null,
				manager.generateLaunchConfigurationName(MessageFormat.format("{0} - {1}", type.getName(), project.getName()))); //$NON-NLS-1$
		// Mapping the project resource associates the configuration with that project in the
		// launch manager.
		wc.setMappedResources(new IResource[] { project });
		// This is the same literal key that createPackagerLaunchConfiguration matches on when it
		// looks for a configuration to reuse.
		wc.setAttribute("ATTR_PROJECT_NAME", project.getName()); //$NON-NLS-1$
		SDKEntity sdk = configuration.getSDKEntity();
		// The SDK entity must be non-null here; its version and path are both written.
		wc.setAttribute(IBlackberryLaunchConfigurationConstants.ATTR_SDK_VERSION, sdk.getVersion());
		wc.setAttribute(IBlackberryLaunchConfigurationConstants.ATTR_NDK_PATH, sdk.getPath().toOSString());
		// Capturing output lets the launched process's output appear in the console.
		wc.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
		return wc;
	}
}
