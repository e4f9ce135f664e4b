package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.launching.Messages;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Contains helper methods for creating launch configurations
 */
public final class AndroidLaunchConfigurationUIUtil
{
	/**
	 * Returns the installer launch configuration to use.
	 * Find a matching configuration for the given project/AbstractSDKEntity; if none exist, then
	 * create one.
	 * 
	 * @param configType
	 * @param project
	 * @param sdkEntity
	 * @return
	 * @throws CoreException
	 */
	public static ILaunchConfiguration createInstallerLaunchConfiguration(ILaunchConfigurationType configType, IProject project, AndroidSDKEntity sdkEntity)
		throws CoreException
	{
		// get the default configuration name we should use
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		String projectName = project.getName();
		String sdkVersion = sdkEntity.getVersion();
		String abi = sdkEntity.getABI();		

		// look for existing  matching configuration
		ILaunchConfiguration lc = null;
		// Only configurations of the given type are searched, and the first one is reused whose
		// project name, SDK version and ABI all equal the requested values and which captures
		// output.
		for (ILaunchConfiguration configuration : manager.getLaunchConfigurations(configType))
		{
			// Missing attributes read as the empty string, but a missing ABI as null, as a null ABI
			// is not stored. A configuration that does not capture output is never reused, even
			// when everything else matches.
			if (ObjectUtil.areEqual(projectName, configuration.getAttribute("ATTR_PROJECT_NAME", "")) && //$NON-NLS-1$ //$NON-NLS-2$
				ObjectUtil.areEqual(sdkVersion, configuration.getAttribute("sdk_version", "")) && //$NON-NLS-1$ //$NON-NLS-2$
				ObjectUtil.areEqual(abi, configuration.getAttribute("abi", (String) null)) && //$NON-NLS-1$
				(configuration.getAttribute ("org.eclipse.debug.core.capture_output", false) )) //$NON-NLS-1$
			{
				lc = configuration;
				break;
			}			
		}
		// A new configuration stores the same three keys the search compares, so the next call
		// with the same project, version and ABI finds it instead of creating another.
		if (lc == null) 
		{
			// Create a new config with the given settings
			ILaunchConfigurationWorkingCopy wc = createNewUniqueInstance(manager, configType, project);
			wc.setAttribute("ATTR_PROJECT_NAME", projectName); //$NON-NLS-1$
			wc.setAttribute("sdk_version", sdkVersion); //$NON-NLS-1$
			wc.setAttribute("abi", abi); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true); // Don't make the console dialog immediately pop //$NON-NLS-1$
			wc.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
			
			// Make sure the log level filtering factory is used to filter output
			wc.setAttribute("process_factory_id", AndroidLogLevelFilteringProcessFactory.ID); //$NON-NLS-1$
			// The saved configuration is returned rather than the working copy, so callers get a
			// persisted launch configuration.
			lc = wc.doSave();
		}
		return lc;
	}
	
	/**
	 * Returns the Android distribution builder launch configuration that this launch delegator should use
	 * when building the distribution. Find a matching configuration for the given project/AndroidDistributionConfiguration;
	 * if none exist, then create one.
	 * 
	 * @param androidConfiguration
	 * @return
	 * @throws CoreException
	 */
	@SuppressWarnings("unchecked")
	static public ILaunchConfiguration createPackagerLaunchConfiguration(AndroidDistributionConfiguration androidConfiguration) throws CoreException
	{
		IProject project = androidConfiguration.getProject();
		
		// get our builder launch configuration type
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType configType = manager
				.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.android.packager.launchConfigurationType"); //$NON-NLS-1$
		Map<String,Object> configAttributes = androidConfiguration.getAttributes();

		// does a matching configuration exist?
		ILaunchConfiguration lc = null;
		// A stored configuration matches when every distribution attribute has an equal value
		// under the same key. Extra stored keys are ignored, so an empty attribute map matches any
		// configuration that captures output.
		for (ILaunchConfiguration configuration : manager.getLaunchConfigurations(configType))
		{
			Map<String,Object> launchAttributes = configuration.getAttributes();

			// check to see if all of the configuration attributes match
			boolean match = true;
			for (Map.Entry<String, Object> entry : configAttributes.entrySet()) 
			{
				// A key absent from the stored configuration yields null here, so it matches only
				// a null distribution value.
				match = ObjectUtil.areEqual(entry.getValue(), launchAttributes.get(entry.getKey()));
				if (match == false) 
				{
					break;
				}
			}
		
			// if all of the attributes match, then we found a match
			if (match && (configuration.getAttribute("org.eclipse.debug.core.capture_output", false))) //$NON-NLS-1$
			{
				lc = configuration;
				break;
			}			
		}
		if (lc == null) 
		{
			// create a new config to hold the distribution settings
			ILaunchConfigurationWorkingCopy wc = createNewUniqueInstance(manager, configType, project);
			wc.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$

			// Make sure the log level filtering factory is used to filter output
			wc.setAttribute("process_factory_id", AndroidLogLevelFilteringProcessFactory.ID); //$NON-NLS-1$
			// The distribution attributes are copied after the two fixed settings, so a
			// distribution attribute with the same key overrides them.
			applyAndroidPackagerLaunchConfigurationSettings(wc, androidConfiguration);
			lc = wc.doSave();
		}
		return lc;
	}

	/**
	 * Sets the Android build configuration attributes to the given launch configuration working copy
	 * 
	 * @param wc
	 * @param androidConfiguration
	 */
	@SuppressWarnings("unchecked")
	public static void applyAndroidPackagerLaunchConfigurationSettings(ILaunchConfigurationWorkingCopy wc, AndroidDistributionConfiguration androidConfiguration)
	{
		// transfer all of the attributes from the AndroidDistributionConfiguration to the launch configuration
		// working copy
		Map<String,Object> attributes = androidConfiguration.getAttributes();
		// Only String, Boolean, Integer, List, Map and Set values are transferred. Any other
		// value, including null, clears the key by setting a null String. Collections are cast
		// unchecked and are assumed to hold strings.
		for (Map.Entry<String,Object> entry : attributes.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof String) {
				wc.setAttribute(entry.getKey(), value.toString());
			} else if (value instanceof Boolean) {
				wc.setAttribute(entry.getKey(), ((Boolean)value).booleanValue());
			} else if (value instanceof Integer) {
				wc.setAttribute(entry.getKey(), ((Integer)value).intValue());
			} else if (value instanceof List) {
				wc.setAttribute(entry.getKey(), (List<String>)value);
			} else if (value instanceof Map) {
				wc.setAttribute(entry.getKey(), (Map<String,String>)value);
			} else if (value instanceof Set) {
				wc.setAttribute(entry.getKey(), (Set<String>)value);
			} else {
				wc.setAttribute(entry.getKey(), (String)null);
			}
		}

		// This is set after the copy loop, so it wins over any distribution attribute with the
		// same key.
		wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true); // Don't make the console dialog immediately pop //$NON-NLS-1$
	}	

	/**
	 * This always creates a new configuration and never looks for an existing one. Unlike
	 * createNewUniqueInstance, the name is not made unique. The project must be non-null here,
	 * although the update method accepts null.
	 */
	public static ILaunchConfiguration createMobileModulePackagerLaunchConfiguration(IProject project,
			IPath dest, TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) throws CoreException
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType configType = manager.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.android.module.packager.launchConfigurationType"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = configType.newInstance(null,
				MessageFormat.format(Messages.LaunchConfigurationUtil_Launch_config_default_name,
						configType.getName(), project.getName()));
		updateMobileModulePackagerLaunchConfiguration(wc, project, dest, deployTarget);
		return wc.doSave();
	}

	public static void updateMobileModulePackagerLaunchConfiguration(
			ILaunchConfigurationWorkingCopy wc, IProject project, IPath dest,
			TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
	{
		if (project != null) {
			wc.setMappedResources(new IResource[] { project });
			wc.setAttribute("ATTR_PROJECT_NAME", project.getName()); //$NON-NLS-1$
		}
		wc.setAttribute("distribute_path", dest.toOSString()); //$NON-NLS-1$
		wc.setAttribute("com.solroro.titanium.mobile.module.deploy_target", deployTarget.toString()); //$NON-NLS-1$
		// The unzipped distribution flag is true for every deploy target except DIRECTORY.
		wc.setAttribute("ATTR_DISTRIBUTE_UNZIPPED", !TitaniumModuleUpdaterUtil.DEPLOY_TARGET.DIRECTORY.equals(deployTarget)); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
		// Unlike the installer and packager configurations, this one launches in the foreground.
		wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", false); //$NON-NLS-1$
		IEclipsePreferences prefs = EclipseUtil.instanceScope().getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
		String ndkPath = prefs.get("ANDROID_NDK_PATH", null); //$NON-NLS-1$
		// The NDK path is written only when the preference is non-empty, so an earlier value on a
		// reused working copy is left unchanged.
		if (!StringUtil.isEmpty(ndkPath)) {
			wc.setAttribute("ndk_path", ndkPath); //$NON-NLS-1$
		}
	}
	
	/**
	 * The name is "<type name> - <project name>", passed through the launch manager so it does not
	 * collide with an existing configuration name. The project is mapped as the configuration's
	 * resource.
	 */
	private static ILaunchConfigurationWorkingCopy createNewUniqueInstance(ILaunchManager launchManager, ILaunchConfigurationType launchConfigType, IProject project) throws CoreException {
		String rawLaunchName = MessageFormat.format("{0} - {1}", launchConfigType.getName(), project.getName()); //$NON-NLS-1$
		String launchName = launchManager.generateLaunchConfigurationName(rawLaunchName);
		ILaunchConfigurationWorkingCopy launchInstanceWC = launchConfigType.newInstance(null, launchName);
		launchInstanceWC.setMappedResources(new IResource[] {project});
		return launchInstanceWC;
	}
}
