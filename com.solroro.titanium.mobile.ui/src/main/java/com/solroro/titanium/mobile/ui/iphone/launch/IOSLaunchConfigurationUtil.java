/*
 * Creates, finds and reuses iOS launch configurations for installing on a device, packaging and
 * module packaging, and runs the SDK packaging or device-install commands for a saved
 * configuration. The installer and packager factories look up the launch type, search for an
 * existing configuration whose stored attributes match the caller's IOSConfiguration, and only
 * build and save a new working copy when none is found. Attribute copying, matching and
 * distribution clean-up are shared private helpers, so the create path and the reuse path agree on
 * which attributes identify a configuration. The run helpers resolve the project's SDK command
 * handler and pass the configuration on to it.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.launching.Messages;
import com.solroro.titanium.mobile.ui.module.launch.ModulePackagerUIUtil;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.debug.core.util.DebugUtil;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

@SuppressWarnings("restriction")
public final class IOSLaunchConfigurationUtil
{
	private IOSLaunchConfigurationUtil()
	{
	}

	/**
	 * Reuses a configuration only if it has every attribute of the given IOSConfiguration, has
	 * output capture on, and has debug hosts equal to the current host list. A configuration found
	 * this way is returned as is, with no attribute changes and no save. Otherwise a new one is
	 * saved with a fresh debug key and the given deploy type.
	 */
	public static ILaunchConfiguration createInstallerLaunchConfiguration(ILaunchConfigurationType type,
			ITitaniumSDKCommandsHandler.DeployType deployType, IOSConfiguration configuration) throws CoreException
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		// The host list is computed once and used both for matching and for the new configuration,
		// so a later call on the same machine with the same addresses finds this configuration
		// again.
		String hostIPs = StringUtil.join(",", DebugUtil.getHostIPs()); //$NON-NLS-1$
		ILaunchConfiguration launchConfiguration = findExistingLaunchConfiguration(launchManager, type, configuration,
				hostIPs);
		if (launchConfiguration == null)
		{
			// no existing launch configuration, we need to create a new one
			IProject project = configuration.getProject();

			// The launch manager makes the formatted name unique among existing configurations.
			String launchName = launchManager.generateLaunchConfigurationName(MessageFormat.format(
					Messages.LaunchConfigurationUtil_Launch_config_default_name, type.getName(), project.getName()));
			ILaunchConfigurationWorkingCopy wc = type.newInstance(null, launchName);
			wc.setMappedResources(new IResource[] { project });
			// The IOSConfiguration attributes are copied first, so the fixed attributes set below
			// take precedence if it has keys of the same names.
			applyConfigurationAttributes(wc, configuration);

			wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true); //$NON-NLS-1$
			wc.setAttribute("debug_hosts", hostIPs); //$NON-NLS-1$
			wc.setAttribute("debug_config", generateDebugKey(hostIPs)); //$NON-NLS-1$
			wc.setAttribute("ATTR_TITANIUM_DEPLOY_TYPE", deployType.toString()); //$NON-NLS-1$
			// findExistingLaunchConfiguration requires capture_output to be true, so without this
			// line the saved configuration would never be found and reused.
			wc.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
			wc.setAttribute("process_factory_id", "com.solroro.titanium.ui.logLevelFilteringProcessFactory"); //$NON-NLS-1$ //$NON-NLS-2$

			launchConfiguration = wc.doSave();
		}

		return launchConfiguration;
	}

	/**
	 * Builds "::", the current time in milliseconds, ":" and the host list; for example, time 1000
	 * and hosts "a,b" give "::1000:a,b". Each call gives a different key unless the clock has not
	 * moved.
	 */
	public static String generateDebugKey(String hostIPs)
	{
		long time = System.currentTimeMillis();
		return new StringBuilder().append("::").append(time).append(':').append(hostIPs).toString(); //$NON-NLS-1$
	}

	/**
	 * Device debugging always uses the device launch type with a DEVELOPMENT deploy type.
	 */
	public static ILaunchConfiguration createDebugLaunchConfiguration(IOSConfiguration configuration)
			throws CoreException
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager
				.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.ios.device.launchConfigurationType"); //$NON-NLS-1$
		return createInstallerLaunchConfiguration(type, ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT,
				configuration);
	}

	public static ILaunchConfiguration createPackagerLaunchConfiguration(IOSConfiguration configuration)
			throws CoreException
	{
		ILaunchConfiguration launchConfiguration;
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = null;
		// The ad hoc packager type is used only when both ad hoc and required output are set;
		// every other case, including ad hoc without required output, uses the plain packager
		// type.
		if (configuration.isAdHoc() && configuration.isOutputRequired())
		{
			type = launchManager
					.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.ios.adhoc.packager.launchConfigurationType"); //$NON-NLS-1$
		}
		else
		{
			type = launchManager.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.ios.packager.launchConfigurationType"); //$NON-NLS-1$
		}

		IProject project = configuration.getProject();
		String projectName = project.getName();

		// With null hosts, a stored configuration matches only when its debug_hosts attribute
		// compares equal to null under ObjectUtil.areEqual.
		launchConfiguration = findExistingLaunchConfiguration(launchManager, type, configuration, null);

		if (launchConfiguration == null)
		{ // create new packaging launch configuration
			String launchName = launchManager.generateLaunchConfigurationName(MessageFormat.format(
					Messages.LaunchConfigurationUtil_Launch_config_default_name, type.getName(), projectName));
			ILaunchConfigurationWorkingCopy wc = type.newInstance(null, launchName);
			wc.setMappedResources(new IResource[] { project });
			applyPackagerLaunchConfiguration(wc, configuration);
			launchConfiguration = wc.doSave();
		}
		else
		{
			// launch configuration exists, lets update the attributes as required
			ILaunchConfigurationWorkingCopy wc = launchConfiguration.getWorkingCopy();
			// A reused configuration is saved again only when adjustConfigurationAttributes
			// reports that it removed something.
			if (adjustConfigurationAttributes(wc, configuration))
			{
				launchConfiguration = wc.doSave();
			}
		}
		return launchConfiguration;
	}

	/**
	 * Besides copying the attributes, this turns on output capture, which the matching in
	 * findExistingLaunchConfiguration needs in order to find this configuration later.
	 */
	public static void applyPackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc,
			IOSConfiguration configuration)
	{
		applyConfigurationAttributes(wc, configuration);
		adjustConfigurationAttributes(wc, configuration);
		wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
		wc.setAttribute("process_factory_id", "com.solroro.titanium.ui.logLevelFilteringProcessFactory"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns true only for a distribution that is not ad hoc, the one case where attributes are
	 * removed. Removing an absent attribute still returns true, so the caller saves again.
	 */
	private static boolean adjustConfigurationAttributes(ILaunchConfigurationWorkingCopy wc,
			IOSConfiguration configuration)
	{
		boolean rc = false;

		if (configuration.isDistribution())
		{
			if (!configuration.isAdHoc())
			{
				// app store packaging does not use these attributes
				wc.removeAttribute("output_format"); //$NON-NLS-1$
				wc.removeAttribute("distribute_path"); //$NON-NLS-1$
				rc = true;
			}
		}
		return rc;
	}

	/**
	 * Each value is written with the setter for its runtime type. Any other type, including a null
	 * value, is written as a null String, which in the Eclipse working-copy API clears the
	 * attribute.
	 */
	private static void applyConfigurationAttributes(ILaunchConfigurationWorkingCopy wc, IOSConfiguration configuration)
	{
		Set<Map.Entry<String, Object>> entries;
		Map<String, Object> launchAttributes = configuration.getAttributes();
		entries = launchAttributes.entrySet();
		for (Map.Entry<String, Object> entry : entries)
		{
			Object value = entry.getValue();
			if (value instanceof String)
			{
				wc.setAttribute(entry.getKey(), value.toString());
			}
			else if (value instanceof Boolean)
			{
				wc.setAttribute(entry.getKey(), ((Boolean) value).booleanValue());
			}
			else if (value instanceof Integer)
			{
				wc.setAttribute(entry.getKey(), ((Integer) value).intValue());
			}
			else if (value instanceof List<?>)
			{
				wc.setAttribute(entry.getKey(), (List) value);
			}
			else if (value instanceof Map<?, ?>)
			{
				wc.setAttribute(entry.getKey(), (Map) value);
			}
			else if (value instanceof Set<?>)
			{
				wc.setAttribute(entry.getKey(), (Set) value);
			}
			else
			{
				wc.setAttribute(entry.getKey(), (String) null);
			}
		}
		// The process factory is set after the loop, so an attribute of the same name in the
		// configuration cannot replace it.
		wc.setAttribute("process_factory_id", "com.solroro.titanium.ui.logLevelFilteringProcessFactory"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the first configuration of the type, in the order the launch manager lists them,
	 * that passes all three checks, or null. Attributes stored on a candidate but absent from the
	 * IOSConfiguration are ignored, so an empty attribute map passes the first check for every
	 * candidate.
	 */
	private static ILaunchConfiguration findExistingLaunchConfiguration(ILaunchManager launchManager,
			ILaunchConfigurationType type, IOSConfiguration configuration, String hostIPs) throws CoreException
	{
		ILaunchConfiguration launchConfiguration = null;
		Map<String, Object> configAttributes = configuration.getAttributes();

		ILaunchConfiguration[] launchConfigurations = launchManager.getLaunchConfigurations(type);
		for (ILaunchConfiguration lc : launchConfigurations)
		{
			boolean match = true;
			Map<String, Object> launchAttributes = lc.getAttributes();
			for (Map.Entry<String, Object> entry : configAttributes.entrySet())
			{
				// The value stored under the key is compared with the configuration's value; an
				// absent key yields null, so it matches only a value that ObjectUtil.areEqual
				// treats as equal to null.
				match = ObjectUtil.areEqual(entry.getValue(), launchAttributes.get(entry.getKey()));
				if (!match)
				{
					break;
				}
			}
			if (match)
			{
				if (lc.getAttribute("org.eclipse.debug.core.capture_output", false)) //$NON-NLS-1$
				{
					if (ObjectUtil.areEqual(lc.getAttribute("debug_hosts", (String) null), hostIPs)) //$NON-NLS-1$
					{
						launchConfiguration = lc;
						break;
					}
				}
			}
		}
		return launchConfiguration;
	}

	/**
	 * Always creates and saves a new module packager configuration with no search for an existing
	 * one. ModulePackagerUIUtil fills in the project, destination and deploy target.
	 */
	public static ILaunchConfiguration createModulePackagerLaunchConfiguration(IProject project, IPath dest,
			TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) throws CoreException
	{

		ILaunchConfiguration newConfiguration;
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager
				.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.ios.module.packager.launchConfigurationType"); //$NON-NLS-1$

		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, MessageFormat.format(
				Messages.LaunchConfigurationUtil_Launch_config_default_name, type.getName(), project.getName()));
		ModulePackagerUIUtil.updateModulePackagerLaunchConfiguration(wc, project, dest, deployTarget);
		newConfiguration = wc.doSave();

		return newConfiguration;
	}

	/**
	 * Starts packaging with trace logging and returns the running process without waiting for it.
	 * The NullProgressMonitor means the caller cannot cancel it or see its progress.
	 */
	public static Process runIOSAdHocProcess(ILaunchConfiguration launchConfiguration) throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(launchConfiguration);

		SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);
		ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin.getCommandHandler(sdk.getVersion());
		TitaniumProject tiProject = new TitaniumProject(project);
		// Universal projects take precedence over iPad ones; a project that is neither targets
		// iPhone.
		DeployTarget target = DeployTarget.IPHONE;
		if (tiProject.isUniversalDeployTarget())
		{
			target = DeployTarget.IOS;
		}
		else if (tiProject.isIPadDeployTarget())
		{
			target = DeployTarget.IPAD;
		}

		return handler.packageProject(project, target, LogLevel.Trace, launchConfiguration, new NullProgressMonitor());
	}

	/**
	 * Installation always targets DeployTarget.IOS. The returned process is wrapped for the launch
	 * so that its output shows up under the installer process label.
	 */
	public static void launchInstallOnDevice(ILaunchConfiguration configuration, String mode, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		String sdkVersion = TitaniumMobileSDKTools.getProjectSDKVersion(project);
		ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin.getCommandHandler(sdkVersion);
		Process process = handler.installOnDevice(project, DeployTarget.IOS, configuration, mode, launch, monitor);
		DebugPlugin.newProcess(launch, process, Messages.IOSLaunchConfigurationUtil_applicationInstallerProcess);
	}
}
