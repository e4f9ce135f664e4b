/*
 * Drives the Node.js-based Titanium CLI for Android. It asks the CLI which Android targets are
 * installed, builds and runs apps on emulators or devices, and packages signed builds for store
 * distribution. Every build path puts together a "build --platform ..." argument list from the
 * project's SDK version and the configured Android SDK entity. It then hands that list to the
 * shared NodeJSExecuter with ANDROID_SDK set in the environment. run and installOnDevice both go
 * through build, which appends the minify flag from extractAdditionalArguments and lets registered
 * launch validators reject the arguments before any process starts. Before building, run also
 * starts or stops the Fastdev server, depending on the configured Android version.
 */
package com.solroro.titanium.mobile.cli.nodejs;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ILaunchValidator;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.LaunchType;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.cli.AndroidCommandsHelper;
import com.solroro.titanium.mobile.launching.FastDevServer;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.framework.Version;

public class AndroidNodeJSCommandsHelper extends AndroidCommandsHelper
{
	/**
	 * Lowest Android SDK version at which Fastdev is switched off; run compares the configured SDK
	 * version against it.
	 */
	private static final String INVALID_ANDROID_VERSION_FOR_FASTDEV = "4.1.0"; //$NON-NLS-1$

	/**
	 * Shared executor that locates the CLI and spawns every process this helper starts.
	 */
	private NodeJSExecuter nodeExecuter;

	/**
	 * AndroidNodeJSCommandsHelper
	 * 
	 * @param nodeExecuter
	 */
	public AndroidNodeJSCommandsHelper(NodeJSExecuter nodeExecuter)
	{
		this.nodeExecuter = nodeExecuter;
	}

	/**
	 * getAndroidTargets
	 * 
	 * @param sdkPath
	 * @return
	 * @throws CoreException
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> getAndroidTargets(IPath sdkPath) throws CoreException
	{
		IPath cliPath = this.nodeExecuter.getCLIPath();
		// A null result here, as on each of the early returns below, tells the caller no target
		// list could be read from the CLI.
		if (cliPath == null)
		{
			IdeLog.logWarning(MobilePlugin.getDefault(), "Could not locate the CLI path. Running the legacy getAVDs() command..."); //$NON-NLS-1$
			return null;
		}
		// The CLI prints its JSON on success, and that output comes back as the status message
		// that is parsed below.
		IStatus status = this.nodeExecuter.runCommandLoggedIn(cliPath, null, new String[] { "info", "-o", "json", "-t", "android" });  //$NON-NLS-1$//$NON-NLS-2$
		if (status == null || !status.isOK())
		{
			return null;
		}

		String output = status.getMessage();
		List<Map<String, Object>> returnMap;
		try
		{
			JSONParser parser = new JSONParser();
			// The container factory makes JSON objects come back as HashMap and arrays as
			// ArrayList, so the casts to Map and List below hold.
			Map<String, Object> map = (Map<String, Object>) parser.parse(output, new ContainerFactory()
			{
				public Map createObjectContainer()
				{
					return new HashMap<String, Object>();
				}

				public List creatArrayContainer()
				{
					return new ArrayList<Object>();
				}
			});

			Map<String, Object> android = (Map<String, Object>) map.get("android"); //$NON-NLS-1$
			if (android == null)
			{
				return null;
			}
			String path = (String) android.get("sdkPath"); //$NON-NLS-1$
			// Targets are returned only when the CLI reports the same SDK the caller asked about;
			// any other SDK path yields null.
			if (!Path.fromOSString(path).equals(sdkPath))
			{
				return null; // Not the same sdk
			}
			returnMap = new ArrayList<Map<String, Object>>();
			Map<String, Object> targetMap = (Map<String, Object>) android.get("targets"); //$NON-NLS-1$
			for (Map.Entry<String, Object> entry : targetMap.entrySet())
			{
				Map<String, Object> target = (Map<String, Object>) entry.getValue();
				String id = entry.getKey();
				// The map key is the target id, so it is copied into the target under "id" so that
				// each entry carries its own id once it is in the list.
				target.put("id", id); //$NON-NLS-1$
				String value = (String) target.get("api-level"); //$NON-NLS-1$
				Map<String, Object> basedOn = (Map<String, Object>) target.get("based-on"); //$NON-NLS-1$
				// apiLevel comes from the target's own "api-level" when present, otherwise from
				// its "based-on" entry; if neither exists, apiLevel is left unset.
				if (value == null)
				{
					if (basedOn != null)
					{
						target.put("apiLevel", basedOn.get("api-level")); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else
				{
					target.put("apiLevel", value); //$NON-NLS-1$
				}
				List<String> abis = (List<String>) target.get("abis"); //$NON-NLS-1$
				// The same ABI list is stored again under "ABIs", so it can be read under either
				// key.
				target.put("ABIs", abis); //$NON-NLS-1$

				String name = (String) target.get("name"); //$NON-NLS-1$
				// A target with a base adds the Android version to its display name, e.g. name
				// "Google APIs" with android-version "4.2" becomes "Google APIs (Android 4.2)".
				if (name != null && basedOn != null)
				{
					String androidVersion = (String) basedOn.get("android-version"); //$NON-NLS-1$
					if (!StringUtil.isEmpty(androidVersion))
					{
						target.put("name", MessageFormat.format("{0} (Android {1})", name, androidVersion)); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

				returnMap.add(target);
			}
		}
		catch (ParseException pe)
		{
			// On bad JSON the error message is cut down to the text from the last "Exception:"
			// onward when that marker is present; otherwise the whole output is kept.
			int lastIndexOf = output.lastIndexOf("Exception:"); //$NON-NLS-1$
			String msg = output;
			if (lastIndexOf > -1)
			{
				msg = output.substring(lastIndexOf);
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", 1002, msg, pe)); //$NON-NLS-1$
		}
		return returnMap;
	}

	/**
	 * installOnDevice
	 */
	public Process installOnDevice(IProject project, ILaunchConfiguration configuration, String mode, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		TitaniumProject titaniumProject = new TitaniumProject(project);

		LogLevel logLevel = TitaniumLaunchConfigurationUtil.getConfigurationLogLevel(configuration, LogLevel.Info);
		// Debug and profile launches build for development; every other mode builds for
		// production.
		DeployType deployType = (("debug".equals(mode) || "profile".equals(mode)) //$NON-NLS-1$ //$NON-NLS-2$
				? ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT : ITitaniumSDKCommandsHandler.DeployType.PRODUCTION);

		return build(project, titaniumProject, mode, ITitaniumSDKCommandsHandler.LaunchType.DEVICE, deployType,
				logLevel, configuration, launch, monitor);
	}

	/**
	 * run
	 */
	public IProcess run(IProject project, String mode, DeployTarget deployTarget, DeployType deployType,
			LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		TitaniumProject titaniumProject = new TitaniumProject(project);

		// Fastdev handling happens only when the project's tiapp model enables it, and always
		// before the build starts.
		if (TiAppModelUtil.isAndroidFastDev(titaniumProject.getTiAppModel()))
		{
			AndroidSDKEntity sdkEntity = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);

			Version androidVersion = VersionUtil.parseVersion(sdkEntity.getVersion());
			// An unreadable SDK version counts like 4.1.0 or later and stops the server; for
			// example, "4.0.3" compares below "4.1.0" and takes the launch branch instead.
			if (androidVersion == null || VersionUtil.compareVersions(androidVersion.toString(), INVALID_ANDROID_VERSION_FOR_FASTDEV) >= 0)
			{
				// Stop the Fastdev server for Android 4.1 and later, or an unknown version
				FastDevServer.getFastDevServer(project).terminate();
			}
			else
			{
				IPath androidFastDevToolPath = AndroidSDKTools.getAndroidFastDevToolPath(project);
				// The server is launched only if the Fastdev tool exists in the project; if it is
				// missing, the build still runs without it.
				if (androidFastDevToolPath.toFile().exists())
				{
					FastDevServer.getFastDevServer(project).launch(project, null, launch, monitor);
				}
			}
		}
		Process process = build(project, titaniumProject, mode, ITitaniumSDKCommandsHandler.LaunchType.EMULATOR,
				deployType, logLevel, configuration, launch, monitor);

		// The CLI process ends up wrapped in a debug IProcess, so a null process is turned into an
		// error here.
		if (process == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					"Error creating the Android emulator process")); //$NON-NLS-1$
		}

		// The IProcess carries the configuration's log level under ATTR_LOG_LEVEL, using Info when
		// the configuration has none.
		return DebugPlugin.newProcess(
				launch,
				process,
				com.solroro.titanium.mobile.android.launching.Messages.AndroidEmulatorLaunchConfigurationDelegate_EmulatorProcess_Label,
				CollectionsUtil.newMap(
						"ATTR_LOG_LEVEL", //$NON-NLS-1$
						configuration.getAttribute("ATTR_LOG_LEVEL", //$NON-NLS-1$
								LogLevel.Info.name())));
	}

	/**
	 * build
	 */
	protected Process build(IProject project, TitaniumProject titaniumProject, String mode, LaunchType launchType,
			DeployType deployType, LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		boolean debug = "debug".equals(mode); //$NON-NLS-1$
		AndroidSDKEntity sdkEntity = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);
		// The base arguments always ask the CLI for Trace logging and pass the configured SDK's id
		// as the AVD id, whatever the launch type.
		List<String> arguments = CollectionsUtil.newList("build", "--platform", DeployTarget.ANDROID.platformArg(), //$NON-NLS-1$ //$NON-NLS-2$
				"--sdk", titaniumProject.getSDKVersion(), "--log-level", LogLevel.Trace.toString(), //$NON-NLS-1$ //$NON-NLS-2$
				"--target", launchType.toString(), "--android-sdk", sdkEntity.getPath().toOSString(), //$NON-NLS-1$ //$NON-NLS-2$
				"--avd-id", sdkEntity.getId()); //$NON-NLS-1$
		// The AVD ABI and skin are added only for emulator launches and only when set, so a device
		// build never carries them.
		if (LaunchType.EMULATOR.equals(launchType))
		{

			String abi = sdkEntity.getABI();
			if (!StringUtil.isEmpty(abi))
			{
				CollectionsUtil.addToList(arguments, "--avd-abi", abi); //$NON-NLS-1$
			}
			String screenType = AndroidLaunchConfigurationUtil.getConfiguredScreenType(configuration);
			if (!StringUtil.isEmpty(screenType))
			{
				CollectionsUtil.addToList(arguments, "--avd-skin", screenType); //$NON-NLS-1$
			}
		}

		if (debug)
		{
			// A debugger host:port is forwarded only in debug mode and only if the launch has that
			// attribute.
			String debuggerHostPort = launch.getAttribute("debugging_host_port"); //$NON-NLS-1$
			if (!StringUtil.isEmpty(debuggerHostPort))
			{
				CollectionsUtil.addToList(arguments, "--debug-host", debuggerHostPort); //$NON-NLS-1$
			}
		}

		Map<String, String> env = CollectionsUtil.newMap("ANDROID_SDK", sdkEntity.getPath().toOSString()); //$NON-NLS-1$

		// extractAdditionalArguments may return null, in which case nothing extra is added here.
		CollectionsUtil.addToList(arguments, extractAdditionalArguments(configuration));
		// Validators registered for this launch configuration type see the complete argument list,
		// and the first non-OK status aborts the build before the CLI runs.
		List<ILaunchValidator> launchValidators = TitaniumCorePlugin.getDefault().getLaunchConfigValidatorRegistry()
				.getLaunchValidators(configuration.getType().getIdentifier());
		if (!CollectionsUtil.isEmpty(launchValidators))
		{
			for (ILaunchValidator launchValidator : launchValidators)
			{
				IStatus validateStatus = launchValidator.validate(configuration, launchType, arguments, monitor);
				if (validateStatus != null && !validateStatus.isOK())
				{
					throw new CoreException(validateStatus);
				}
			}
		}

		Process osProcess = this.nodeExecuter.run(true, env, this.nodeExecuter.getCLIPath(), project.getLocation(),
				true, arguments.toArray(new String[arguments.size()]));

		// exitValue throws IllegalThreadStateException while the process is still running; then
		// the running process is returned, while a process that has already exited with a non-zero
		// code becomes a CoreException.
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

	@Override
	protected Process doPackageProject(IProject project, AndroidSDKEntity sdkEntity, String keyStorePassword,
			String keyStoreAlias, TitaniumProject titaniumProject, IPath keyStorePath, IPath outputPath,
			Map<String, String> environment, List<String> additionalArguments) throws CoreException, IOException
	{
		// Packaging targets the Play Store distribution and adds the keystore alias, path and
		// password, the output folder and the SDK entity's API level to the standard arguments.
		List<String> arguments = CollectionsUtil.newList("build", "--platform", DeployTarget.ANDROID.platformArg(), //$NON-NLS-1$//$NON-NLS-2$
				"--sdk", titaniumProject.getSDKVersion(), "--log-level", LogLevel.Trace.toString(), //$NON-NLS-1$ //$NON-NLS-2$
				"--target", LaunchType.DIST_PLAYSTORE.toString(), "--android-sdk", sdkEntity.getPath().toOSString(), //$NON-NLS-1$//$NON-NLS-2$
				"--alias", keyStoreAlias, "--keystore", keyStorePath.toOSString(), "--password", keyStorePassword, //$NON-NLS-1$//$NON-NLS-2$
				"--output-dir", outputPath.toOSString(), "--api-level", sdkEntity.getAPILevel()); //$NON-NLS-1$//$NON-NLS-2$

		CollectionsUtil.addToList(arguments, additionalArguments);

		// The ANDROID_SDK entry is written into the caller's own environment map rather than into
		// a new one.
		environment.put("ANDROID_SDK", sdkEntity.getPath().toOSString()); //$NON-NLS-1$

		return this.nodeExecuter.run(true, environment, this.nodeExecuter.getCLIPath(), project.getLocation(), true,
				arguments.toArray(new String[arguments.size()]));
	}

	/**
	 * extractAdditionalArguments
	 * 
	 * @param configuration
	 * @return
	 * @throws CoreException
	 */
	@Override
	protected List<String> extractAdditionalArguments(ILaunchConfiguration configuration) throws CoreException
	{
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		if (project == null)
		{
			return null;
		}

		TitaniumProject titaniumProject = new TitaniumProject(project);
		// compareVersions gives -1 when the project SDK is older than 3.0.2, so the check below
		// means 3.0.2 or newer.
		int versionCompare = VersionUtil.compareVersions(titaniumProject.getSDKVersion(), "3.0.2"); //$NON-NLS-1$

		boolean minify = configuration.getAttribute("ATTR_MINIFY", false); //$NON-NLS-1$

		// For example, SDK "3.1.0" with ATTR_MINIFY false returns "--skip-js-minify", while SDK
		// "3.0.0", or minify switched on, returns null and adds no argument.
		if (versionCompare > -1 && !minify)
		{
			return CollectionsUtil.newList("--skip-js-minify"); //$NON-NLS-1$
		}

		return null;
	}
}
