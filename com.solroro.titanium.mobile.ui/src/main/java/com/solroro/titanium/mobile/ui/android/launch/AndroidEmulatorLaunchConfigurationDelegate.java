/*
 * Launches the Android emulator for the configured project by building a positional argument list
 * for the emulator tool and running it through the Titanium SDK tools. The fixed arguments come
 * first. More arguments are appended only for newer platform SDK versions: the ABI from 2.2.0, and
 * user-supplied extra arguments from 2.0.0. The started OS process is wrapped in a log-level
 * filtering console process and added to the launch. The progress monitor is started at the
 * beginning and closed in a finally block, so it ends whether the launch succeeds or fails.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.android.launching.Messages;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.Version;

public class AndroidEmulatorLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{

	/**
	 * Minimal version that accepts extra arguments added
	 */
	private static final Version EXTRA_ARGS_MIN_VERSION = Version.parseVersion("2.0.0");

	/**
	 * Minimal version where ABI argument added
	 */
	static final Version ABI_ARG_MIN_VERSION = Version.parseVersion("2.2.0");

	/**
	 * The monitor is started with an unknown amount of work, so it only shows activity and never a
	 * percentage.
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor)
		throws CoreException
	{
		monitor
			.beginTask(Messages.AndroidEmulatorLaunchConfigurationDelegate_LaunchingEmulator_Message, IProgressMonitor.UNKNOWN);
		IProject project  = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		AndroidSDKEntity sdkEntity = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);
		String screenType = AndroidLaunchConfigurationUtil.getConfiguredScreenType(configuration);
		// Argument order matters: tool path, the "emulator" command, app name, SDK path, project
		// location, app ID, SDK id, and screen type, in that order.
		TitaniumProject tiProject = new TitaniumProject(project);
		// Assemble our list of command line arguments we need to pass to the emulator tool
		List<String> args = CollectionsUtil.newList(
			AndroidSDKTools.getAndroidEmulatorToolPath(project).toOSString(), "emulator", //$NON-NLS-1$
			tiProject.getAppName(), 
			sdkEntity.getPath().toOSString(), 
			project.getLocation().toOSString(), 
			tiProject.getAppID(),
			sdkEntity.getId(), 
			screenType);
		// Get platform SDK for emulator
		String platformSDKVersionString = tiProject.getSDKVersion();
		// The project's platform SDK version decides which optional arguments follow the fixed
		// ones.
		Version platformSDKVersion = VersionUtil.parseVersion(platformSDKVersionString);
		// For example, with version 1.8.0 nothing is added; with 2.1.0 only extra arguments can be
		// added; with 2.2.0 and a non-empty ABI, the ABI is appended first.
		if (platformSDKVersion.compareTo(EXTRA_ARGS_MIN_VERSION) >= 0)
		{
			// Add ABI if needed
			boolean shouldAddABIArgument = platformSDKVersion.compareTo(ABI_ARG_MIN_VERSION) >= 0
				&& !StringUtil.isEmpty(sdkEntity.getABI());
			if (shouldAddABIArgument)
			{
				args.add(sdkEntity.getABI());
			}
			// Check if launch configuration contains extra arguments
			String extraArgs = configuration.getAttribute("arguments", (String) null); //$NON-NLS-1$
			if (!StringUtil.isEmpty(extraArgs))
			{
				// DebugPlugin.parseArguments splits the attribute string on whitespace while
				// keeping quoted segments together, so each resulting element becomes one process
				// argument.
				String[] extraArgsArray = DebugPlugin.parseArguments(extraArgs);
				for (String extraArg : extraArgsArray)
				{
					args.add(extraArg);
				}
			}
			else if (shouldAddABIArgument)
			{
				// add an empty extra argument after the ABI
				args.add("");
			}
		}
		try
		{
			// Launch the console process
			Process osProcess = TitaniumSDKTools.run(args.toArray(new String[args.size()]));

			// The log level comes from the "ATTR_LOG_LEVEL" attribute and defaults to the name of
			// LogLevel.Info when the configuration has none.
			AndroidLogLevelFilterConsoleProcess process = new AndroidLogLevelFilterConsoleProcess(launch, osProcess,
					Messages.AndroidEmulatorLaunchConfigurationDelegate_EmulatorProcess_Label, 
					CollectionsUtil.newMap("ATTR_LOG_LEVEL", //$NON-NLS-1$
					configuration.getAttribute("ATTR_LOG_LEVEL", LogLevel.Info.name()))); //$NON-NLS-1$
			
			launch.addProcess(process);
		}
		catch (IOException e)
		{
			// An IOException from starting the process is reported to the launch framework as an
			// ERROR-severity CoreException, with the original exception as its cause.
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.AndroidEmulatorLaunchConfigurationDelegate_LaunchingError, e));
		}
		finally
		{
			monitor.done();
		}
	}

}
