/*
 * Resolves the Android SDK, screen type and packaging settings from launch configurations, and
 * finds or creates installer, packager and module packager configurations for a project. The
 * installer and packager factories reuse a saved configuration of the same type only if all its
 * compared attributes equal the wanted values and it captures output. Otherwise they fill in and
 * save a new configuration with a generated name, mapped to the project. The packaging path reads
 * a packager configuration, resolves its SDK and starts the external "distribute" command with the
 * signing details.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.Messages;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.StringUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public final class AndroidLaunchConfigurationUtil
{

	/**
	 * Status code used by both SDK lookup failures in getConfiguredSDK.
	 */
	private static final int SDK_ERROR_CODE = 401;

	/**
	 * Uses the SDK named by the sdk_version attribute, narrowed by abi, which may be null, or the
	 * locator's default when sdk_version is absent. Either lookup coming back null is turned into
	 * a CoreException instead of a null return.
	 */
	public static AndroidSDKEntity getConfiguredSDK(ILaunchConfiguration configuration) throws CoreException
	{
		String sdkVersion = configuration.getAttribute("sdk_version", (String) null);
		String abi = configuration.getAttribute("abi", (String) null);
		SDKEntity sdkEntity;
		if (sdkVersion != null)
		{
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
			sdkEntity = AndroidSDKLocator.getDefaultVersion();
			if (sdkEntity == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", SDK_ERROR_CODE,
						Messages.AndroidBaseLaunchConfigurationDelegate_NoDefaultAndroidSDK_Error, null));
			}
		}
		// The cast throws ClassCastException if the locator hands back a different SDKEntity type.
		return (AndroidSDKEntity) sdkEntity;
	}

	/**
	 * A stored screen_type wins. Otherwise the first skin of the configured SDK is used, or "QVGA"
	 * when that SDK lists no skins. Only this fallback path can throw, through getConfiguredSDK.
	 */
	public static String getConfiguredScreenType(ILaunchConfiguration configuration) throws CoreException
	{
		String screenType = configuration.getAttribute("screen_type", (String) null);
		if (screenType == null)
		{
			AndroidSDKEntity androidSDKEntity = getConfiguredSDK(configuration);
			List<String> skins = androidSDKEntity.getSkins();
			if (!skins.isEmpty())
			{
				screenType = skins.get(0);
			}
			else
			{
				screenType = "QVGA";
			}
		}
		return screenType;
	}

	public static ILaunchConfiguration createInstallerLaunchConfiguration(IProject project,
			AndroidSDKEntity androidSDKEntity, String fMode) throws CoreException
	{
		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		// Run mode selects the run installer type, and any other mode string selects the debug
		// installer type.
		final ILaunchConfigurationType type = launchManager
				.getLaunchConfigurationType(ILaunchManager.RUN_MODE.equals(fMode) ? IAndroidLaunchConfigurationUIConstants.ID_ANDROID_INSTALLER_RUN_LAUNCH_CONFIGURATION_TYPE
						: IAndroidLaunchConfigurationUIConstants.ID_ANDROID_INSTALLER_DEBUG_LAUNCH_CONFIGURATION_TYPE);

		// Compute some values to compare against for "copy" of launch config.
		final String projectName = project.getName();
		final String sdkVersion = androidSDKEntity.getVersion();
		final String abi = androidSDKEntity.getABI();

		// Search all launch configs of same type...
		for (ILaunchConfiguration lc : launchManager.getLaunchConfigurations(type))
		{
			// A saved configuration is reused only when project name, SDK version and ABI all
			// match and output capture is on. Any attribute it lacks is read as an empty string
			// before comparing.
			if (ObjectUtil.areEqual(projectName, lc.getAttribute("ATTR_PROJECT_NAME", StringUtil.EMPTY))
					&& ObjectUtil.areEqual(sdkVersion,
							lc.getAttribute("sdk_version", StringUtil.EMPTY))
					&& ObjectUtil.areEqual(
							abi,
							lc.getAttribute("abi",
									StringUtil.EMPTY))
					&& lc.getAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, false))
			{
				// If we found a match, return it.
				return lc;
			}
		}

		// Create a new one if not exists
		ILaunchConfigurationWorkingCopy wc = createNewUniqueInstance(launchManager, type, project);
		// The new configuration stores exactly the values the search above compares, plus output
		// capture at true. A later call with the same project and SDK therefore finds and returns
		// it instead of creating another.
		wc.setAttribute("ATTR_PROJECT_NAME", projectName);
		wc.setAttribute("sdk_version", sdkVersion);
		wc.setAttribute("abi", abi);
		wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
		wc.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
		return wc.doSave();
	}

	/**
	 * Follows the same find-or-create pattern as the installer, but a match also needs equal
	 * keystore path, password, alias and distribution path.
	 */
	public static ILaunchConfiguration createPackagerLaunchConfiguration(
			AndroidDistributionConfiguration androidConfiguration) throws CoreException
	{
		IProject project = androidConfiguration.getProject();
		AndroidSDKEntity androidSDKEntity = (AndroidSDKEntity) androidConfiguration.getSdkEntity();
		IPath keyStore = Path.fromOSString(androidConfiguration.getKeystoreLocation());
		String keyStorePassword = androidConfiguration.getKeystorePassword();
		String keyStoreAlias = androidConfiguration.getKeystoreAlias();
		IPath distributePath = Path.fromOSString(androidConfiguration.getDistributionLocation());

		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfigurationType type = launchManager
				.getLaunchConfigurationType(IAndroidLaunchConfigurationUIConstants.ID_ANDROID_PACKAGER_LAUNCH_CONFIGURATION_TYPE);

		// Compute some values to compare against for "copy" of launch config.
		final String projectName = project.getName();
		final String sdkVersion = androidSDKEntity.getVersion();
		final String abi = androidSDKEntity.getABI();
		final String keystorePath = keyStore.toOSString();
		final String distPath = distributePath.toOSString();

		// Search all launch configs of same type...
		for (ILaunchConfiguration lc : launchManager.getLaunchConfigurations(type))
		{
			// Both stored paths pass through the same Path.fromOSString(...).toOSString()
			// conversion as the wanted values, so each side is compared in the same form.
			if (ObjectUtil.areEqual(projectName, lc.getAttribute("ATTR_PROJECT_NAME", StringUtil.EMPTY))
					&& ObjectUtil.areEqual(
							sdkVersion,
							lc.getAttribute("sdk_version", StringUtil.EMPTY))
					&& ObjectUtil.areEqual(
							abi,
							lc.getAttribute("abi", StringUtil.EMPTY))
					&& ObjectUtil
							.areEqual(
									keystorePath,
									Path.fromOSString(lc.getAttribute(
											"keystore_path",
											StringUtil.EMPTY)).toOSString())
					&& ObjectUtil
							.areEqual(
									keyStorePassword,
									lc.getAttribute(
											"keystore_password",
											StringUtil.EMPTY))
					&& ObjectUtil
							.areEqual(
									keyStoreAlias,
									lc.getAttribute(
											"keystore_alias",
											StringUtil.EMPTY))
					&& ObjectUtil
							.areEqual(
									distPath,
									Path.fromOSString(lc.getAttribute(
											"distribute_path",
											StringUtil.EMPTY)).toOSString())
					&& lc.getAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, false))
			{
				// If we found a match, return it.
				return lc;
			}
		}

		// Create a new one if not exists
		ILaunchConfigurationWorkingCopy wc = createNewUniqueInstance(launchManager, type, project);
		// Output capture is set here because applyAndroidPackagerLaunchConfigurationSettings does
		// not set it, and the search above reuses only configurations that capture output.
		wc.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
		applyAndroidPackagerLaunchConfigurationSettings(wc, androidConfiguration);
		return wc.doSave();
	}

	/**
	 * Writes the packager settings onto wc without saving. The keystore and distribution locations
	 * are stored exactly as given, without the Path conversion the matching search applies.
	 */
	public static void applyAndroidPackagerLaunchConfigurationSettings(ILaunchConfigurationWorkingCopy wc,
			AndroidDistributionConfiguration androidConfiguration)
	{
		final String keyStorePassword = androidConfiguration.getKeystorePassword();
		final String keyStoreAlias = androidConfiguration.getKeystoreAlias();
		final String projectName = androidConfiguration.getProject().getName();
		final AndroidSDKEntity androidSDKEntity = (AndroidSDKEntity) androidConfiguration.getSdkEntity();
		final String sdkVersion = androidSDKEntity.getVersion();
		final String abi = androidSDKEntity.getABI();
		final String keystorePath = androidConfiguration.getKeystoreLocation();
		final String distPath = androidConfiguration.getDistributionLocation();

		wc.setAttribute("ATTR_PROJECT_NAME", projectName);
		wc.setAttribute("sdk_version", sdkVersion);
		wc.setAttribute("abi", abi);
		wc.setAttribute("keystore_path", keystorePath);
		wc.setAttribute("keystore_password", keyStorePassword);
		wc.setAttribute("keystore_alias", keyStoreAlias);
		wc.setAttribute("distribute_path", distPath);
		wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true);
	}

	/**
	 * Always creates a new configuration without looking for an existing one. Its name comes from
	 * a localized pattern instead of generateLaunchConfigurationName.
	 */
	public static ILaunchConfiguration createMobileModulePackagerLaunchConfiguration(IProject project,
			IPath destinationPathPath, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) throws CoreException
	{
		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfigurationType type = launchManager
				.getLaunchConfigurationType(IAndroidLaunchConfigurationUIConstants.ID_ANDROID_MODULE_LAUNCH_CONFIGURATION_TYPE);

		ILaunchConfigurationWorkingCopy wc = type.newInstance(
				null,
				MessageFormat.format(
						com.solroro.titanium.mobile.launching.Messages.LaunchConfigurationUtil_Launch_config_default_name,
						type.getName(), project.getName()));
		updateMobileModulePackagerLaunchConfiguration(wc, project, destinationPathPath, deployTarget);

		return wc.doSave();
	}

	public static void updateMobileModulePackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc,
			IProject project, IPath destinationPathPath, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
	{
		// A null project leaves the resource mapping and project name untouched.
		// destinationPathPath and deployTarget are dereferenced below and must not be null.
		if (project != null)
		{
			wc.setMappedResources(new IResource[] { project });
			wc.setAttribute("ATTR_PROJECT_NAME", project.getName());
		}

		wc.setAttribute("distribute_path", destinationPathPath.toOSString());
		wc.setAttribute("com.solroro.titanium.mobile.module.deploy_target", deployTarget.toString());
		// Unzipped distribution is flagged true for every deploy target except DIRECTORY.
		wc.setAttribute("ATTR_DISTRIBUTE_UNZIPPED",
				!TitaniumModuleUpdaterUtil.DEPLOY_TARGET.DIRECTORY.equals(deployTarget));
		wc.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
		wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", false);

		// Pull NDK path from Titanium preferences and use it in build if set!
		IEclipsePreferences prefs = EclipseUtil.instanceScope().getNode("com.solroro.titanium.mobile");
		// Reads the NDK path from the instance-scope preferences of the mobile node. It is written
		// only when non-empty, so a blank preference leaves any ndk_path already on wc in place.
		String ndkPath = prefs.get("ANDROID_NDK_PATH", null);
		if (!StringUtil.isEmpty(ndkPath))
		{
			wc.setAttribute("ndk_path", ndkPath);
		}
	}

	/**
	 * Reads the packager attributes, with each missing one defaulting to an empty string, then
	 * delegates. Resolving the project and the SDK can throw before any process starts.
	 */
	public static Process runAndroidPackagingProcess(ILaunchConfiguration configuration) throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		AndroidSDKEntity androidSDKEntity = getConfiguredSDK(configuration);

		final String keystorePathValue = configuration.getAttribute("keystore_path", "");
		final String keyStorePassword = configuration.getAttribute("keystore_password", "");
		final String keyStoreAlias = configuration.getAttribute("keystore_alias", "");
		final String outputPathValue = configuration.getAttribute("distribute_path", "");

		return runAndroidPackagingProcess(project, androidSDKEntity, keystorePathValue, keyStorePassword,
				keyStoreAlias, outputPathValue);
	}

	/**
	 * Returns null without starting anything if project, SDK, keystore path, password or output
	 * path is null. The alias is not among the checked values.
	 */
	public static Process runAndroidPackagingProcess(IProject project, AndroidSDKEntity androidSDKEntity,
			final String keystorePathValue, final String keyStorePassword, final String keyStoreAlias,
			final String outputPathValue) throws CoreException
	{
		Process osProcess = null;
		if (project != null && androidSDKEntity != null && keystorePathValue != null && keyStorePassword != null
				&& outputPathValue != null)
		{
			TitaniumProject tiProject = new TitaniumProject(project);

			IPath keyStorePath = Path.fromOSString(keystorePathValue);
			IPath outputPath = Path.fromOSString(outputPathValue);

			// The password is also handed over in the environment as text to obfuscate.
			Map<String, String> environment = new HashMap<String, String>();
			environment.put("textToObfuscate", keyStorePassword); //$NON-NLS-1$
			try
			{
				// The tool path is followed by "distribute" and positional arguments in this
				// order: app name, SDK path, project location, app ID, keystore path, password,
				// alias, output path and SDK id.
				osProcess = TitaniumSDKTools.run(
						environment,
						new String[] { AndroidSDKTools.getAndroidEmulatorToolPath(project).toOSString(),
								"distribute", //$NON-NLS-1$
								tiProject.getAppName(),
								androidSDKEntity.getPath().toOSString(),
								project.getLocation().toOSString(),
								tiProject.getAppID(),
								keyStorePath.toOSString(),
								keyStorePassword,
								keyStoreAlias,
								outputPath.toOSString(),
								androidSDKEntity.getId() });
				// The usage event is sent only after the process starts. An IOException skips it
				// and is rethrown as a CoreException.
				MobileUsageUtil.sendDistributeEvent(null, "android", //$NON-NLS-1$
						tiProject.getAppID(), tiProject.getAppName(), tiProject.getGUID());
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile",
						Messages.AndroidPackagerLaunchConfigurationDelegate_Launch_Error, e));
			}
		}
		return osProcess;
	}

	/**
	 * Appends "<appName>.apk" to outputPath. For example, app "Demo" with output /tmp/dist gives
	 * /tmp/dist/Demo.apk. Nothing on disk is checked or created.
	 */
	public static IPath computeAndroidBuildOutputPath(TitaniumProject tiProject, IPath outputPath)
	{
		outputPath = outputPath.append(tiProject.getAppName() + ".apk"); //$NON-NLS-1$
		return outputPath;
	}
	
	/**
	 * Builds the name from "<type> - <project>", and the launch manager turns it into one not
	 * already used by an existing configuration. The unsaved copy is mapped to the project.
	 */
	private static ILaunchConfigurationWorkingCopy createNewUniqueInstance(ILaunchManager launchManager,
			final ILaunchConfigurationType type, IProject project) throws CoreException
	{
		String launchName = launchManager
				.generateLaunchConfigurationName(MessageFormat.format("{0} - {1}", type.getName(), project.getName())); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, launchName);
		wc.setMappedResources(new IResource[] { project });
		return wc;
	}
}
