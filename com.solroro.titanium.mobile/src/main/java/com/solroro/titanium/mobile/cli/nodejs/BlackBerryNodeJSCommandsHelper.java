/*
 * Drives the Node.js Titanium CLI for BlackBerry builds: simulator runs, device installs and
 * distribution packaging all go through one build method. build starts from common "build"
 * arguments that include the configured NDK path. It then adds target-specific options, falling
 * back to defaults from BlackBerrySDKTools wherever the launch configuration leaves a value empty.
 * runOnSimulator records a usage event, builds, and wraps the resulting process for the debug
 * framework.
 */
package com.solroro.titanium.mobile.cli.nodejs;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.LaunchType;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.solroro.titanium.mobile.cli.CommandsHelper;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

public class BlackBerryNodeJSCommandsHelper extends CommandsHelper
{

	/**
	 * Shared executor that finds the CLI and spawns the build process.
	 */
	private NodeJSExecuter nodeExecuter;

	/**
	 * BlackBerryNodeJSCommandsHelper
	 * 
	 * @param nodeExecuter
	 */
	public BlackBerryNodeJSCommandsHelper(NodeJSExecuter nodeExecuter)
	{
		this.nodeExecuter = nodeExecuter;
	}

	/**
	 * build
	 */
	protected Process build(IProject project, String mode, LaunchType launchType, LogLevel logLevel,
			ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		BlackBerrySDKEntity sdkEntity = BlackBerryLaunchConfigurationUtil.getConfiguredSDK(configuration);
		TitaniumProject titaniumProject = new TitaniumProject(project);
		String sdkVersion = titaniumProject.getSDKVersion();

		List<String> arguments = CollectionsUtil.newList("build", "--platform", DeployTarget.BLACKBERRY.platformArg(), //$NON-NLS-1$ //$NON-NLS-2$
				"--sdk", sdkVersion, "--log-level", logLevel.toString(), //$NON-NLS-1$ //$NON-NLS-2$
				"--target", launchType.toString(), "--ndk", sdkEntity.getPath().toOSString()); //$NON-NLS-1$ //$NON-NLS-2$

		String ipAddress = null;
		boolean usingDefaultIP = false;

		// The environment stays null unless a device password is set.
		Map<String, String> env = null;
		switch (launchType)
		{
			case SIMULATOR:
				// The simulator IP comes from the configuration, or from the SDK tools' default
				// when it is empty.
				ipAddress = BlackBerryLaunchConfigurationUtil.getSimulatorIPAddress(configuration);
				if (StringUtil.isEmpty(ipAddress))
				{
					ipAddress = BlackBerrySDKTools.getSimulatorIP();
				}

				CollectionsUtil.addToList(arguments, "--ip-address", ipAddress); //$NON-NLS-1$
				break;

			case DEVICE:
				ipAddress = BlackBerryLaunchConfigurationUtil.getDeviceIPAddress(configuration);
				if (StringUtil.isEmpty(ipAddress))
				{
					usingDefaultIP = true;
					ipAddress = BlackBerrySDKTools.getDeviceIP();
				}
				String devicePassword = BlackBerryLaunchConfigurationUtil.getDevicePassword(configuration);
				// The default device password is used only when the IP also fell back to the
				// default. For example, a configured IP with no password sends no password at all,
				// while an empty IP and an empty password send the default password.
				if (usingDefaultIP && StringUtil.isEmpty(devicePassword))
				{
					devicePassword = BlackBerrySDKTools.getDevicePassword();
				}
				String debugTokenPath = BlackBerryLaunchConfigurationUtil.getConfiguredDebugTokenPath(configuration);
				if (StringUtil.isEmpty(debugTokenPath))
				{
					debugTokenPath = BlackBerrySDKTools.getDebugTokenPath();
				}

				CollectionsUtil.addToList(arguments, "--ip-address", ipAddress, "--debug-token", debugTokenPath); //$NON-NLS-1$ //$NON-NLS-2$
				if (!StringUtil.isEmpty(devicePassword))
				{
					CollectionsUtil.addToList(arguments, "--password", devicePassword); //$NON-NLS-1$
					env = CollectionsUtil.newMap("textToObfuscate", devicePassword); //$NON-NLS-1$
				}

				break;

			case DISTRIBUTE:
				String keystorePassword = BlackBerrySDKTools.getKeystorePassword();
				// The keystore password is always passed, as an empty string when none is stored,
				// along with the configured packaging output folder.
				CollectionsUtil.addToList(
						arguments,
						"--keystore-password", (StringUtil.isEmpty(keystorePassword) ? "" : keystorePassword), "--output-dir", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						BlackBerryLaunchConfigurationUtil.getPackagingOutputDir(configuration));

				break;

			// Any other launch type gets only the common arguments and the extra ones added below.
			default:
				break;
		}

		CollectionsUtil.addToList(arguments, extractAdditionalArguments(configuration));

		Process osProcess = this.nodeExecuter.run(true, env, this.nodeExecuter.getCLIPath(), project.getLocation(),
				true, arguments.toArray(new String[arguments.size()]));

		// exitValue throws IllegalThreadStateException while the process is still running, and
		// that process is returned; a process that has already ended with a non-zero code becomes
		// a CoreException.
		try
		{
			if (osProcess.exitValue() != 0)
			{
				throw new CoreException(ProcessUtil.processResult(osProcess));
			}
		}
		catch (IllegalThreadStateException e)
		{
			// intentionally ignored
		}

		return osProcess;
	}

	/**
	 * installOnDevice
	 */
	protected Process installOnDevice(IProject project, ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		// Device installs always log at Trace, whatever level the launch configuration holds.
		return build(project, mode, LaunchType.DEVICE, LogLevel.Trace, configuration, launch, monitor);
	}

	/**
	 * runOnSimulator
	 */
	protected IProcess runOnSimulator(IProject project, String mode, LogLevel logLevel,
			ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		monitor.beginTask(Messages.BlackBerryNodeJSCommandsHelper_launchingSimulatorTask, -1);

		TitaniumProject tiProject = new TitaniumProject(project);
		BlackBerrySDKEntity sdkEntity = BlackBerryLaunchConfigurationUtil.getConfiguredSDK(configuration);
		String bbSDKVersion = sdkEntity.getVersion();
		MobileUsageUtil.sendLaunchEvent(bbSDKVersion, "blackberry", tiProject, LaunchType.SIMULATOR, mode); //$NON-NLS-1$

		Process installProcess = null;
		try
		{
			installProcess = build(project, mode, LaunchType.SIMULATOR, logLevel, configuration, launch, monitor);
		}
		catch (Exception e)
		{
			// A build failure after the user cancelled is swallowed, which leaves installProcess
			// null for the wrapping step below.
			if (!monitor.isCanceled())
			{
				// rethrow this exception, otherwise just catch it and return null
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.BlackBerryNodeJSCommandsHelper_launchingSimulatorFailed, e));
			}
		}

		try
		{
			return DebugPlugin.newProcess(launch, installProcess,
					Messages.BlackBerryNodeJSCommandsHelper_blackberryBuildAndDeployProcessName);
		}
		catch (Exception e)
		{
			// If wrapping the process fails, any started process is destroyed and null is returned
			// instead of an error.
			if (installProcess != null)
			{
				installProcess.destroy();
			}
			return null;
		}
	}

	/**
	 * packageProject
	 */
	protected Process packageProject(IProject project, ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException
	{
		// Packaging runs with the fixed mode "run", Trace logging and no launch.
		return build(project, "run", LaunchType.DISTRIBUTE, LogLevel.Trace, configuration, null, monitor); //$NON-NLS-1$
	}
}
