package com.solroro.titanium.mobile.cli.legacy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.android.launching.Messages;
import com.solroro.titanium.mobile.cli.AndroidCommandsHelper;

/**
 * Android commands for legacy Titanium SDKs: the SDK's {@code android/builder.py} and the Android
 * SDK's {@code tools/android}. The builder takes, after its command, the app name, the Android SDK
 * folder, the project folder and the app id.
 */
public class AndroidLegacyCommandsHelper extends AndroidCommandsHelper
{
	/** Sets tiapp.xml's modification time to now in an Android project, so the next build sees it changed. */
	public void touchTiApp(IProject project, IProgressMonitor monitor)
	{
		try
		{
			TitaniumProject titaniumProject = new TitaniumProject(project);
			if (TiAppModelUtil.isDeployTarget(titaniumProject.getTiAppModel(), "android")) //$NON-NLS-1$
			{
				IFile tiapp = project.getFile("tiapp.xml"); //$NON-NLS-1$
				tiapp.getLocation().toFile().setLastModified(System.currentTimeMillis());
				tiapp.refreshLocal(IResource.DEPTH_ZERO, monitor);
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
	}

	/**
	 * The targets {@code tools/android list targets} prints, each a map with "id", "name",
	 * "apiLevel", "skins" and "ABIs" (String[]).
	 */
	public List<Map<String, Object>> getAndroidTargets(IPath sdkPath) throws CoreException
	{
		IPath tool = sdkPath.append("tools").append(AndroidSDKLocator.ANDROID_BATCH_FILE); //$NON-NLS-1$
		if (Platform.OS_WIN32.equals(Platform.getOS()))
		{
			tool = tool.addFileExtension("bat"); //$NON-NLS-1$
		}
		String output = ProcessUtil.outputForCommand(tool.toOSString(), tool.removeLastSegments(1), "list", "targets"); //$NON-NLS-1$ //$NON-NLS-2$
		if (output == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, "Could not run " + tool)); //$NON-NLS-1$
		}
		List<Map<String, Object>> targets = new ArrayList<Map<String, Object>>();
		Map<String, Object> target = null;
		for (String line : StringUtil.LINE_SPLITTER.split(output))
		{
			line = line.trim();
			if (line.startsWith("id: ")) //$NON-NLS-1$
			{
				// "id: 1 or "android-8"" gives "1"
				target = new HashMap<String, Object>();
				target.put("id", line.substring(4).split(" or ")[0].trim()); //$NON-NLS-1$ //$NON-NLS-2$
				targets.add(target);
			}
			else if (target == null)
			{
				continue;
			}
			else if (line.startsWith("Name:")) //$NON-NLS-1$
			{
				target.put("name", line.substring(5).trim()); //$NON-NLS-1$
			}
			else if (line.startsWith("API level:")) //$NON-NLS-1$
			{
				target.put("apiLevel", line.substring(10).trim()); //$NON-NLS-1$
			}
			else if (line.startsWith("Based on ") && line.contains("(API level ")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// "Based on Android 2.2 (API level 8)"
				int open = line.indexOf("(API level "); //$NON-NLS-1$
				target.put("name", target.get("name") + " " + line.substring(9, open).trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				target.put("apiLevel", line.substring(open + 11).replace(")", StringUtil.EMPTY).trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (line.startsWith("Skins:")) //$NON-NLS-1$
			{
				target.put("skins", line.substring(6).replace(" (default)", StringUtil.EMPTY).trim().split(", ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			else if (line.startsWith("ABIs :")) //$NON-NLS-1$
			{
				target.put("ABIs", line.substring(6).replace("no ABIs.", StringUtil.EMPTY).trim().split(", ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		return targets;
	}

	/** Builds the app and runs it in the emulator of the configured Android target and skin. */
	public IProcess run(IProject project, String mode, DeployType deployType, LogLevel logLevel,
			ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		AndroidSDKEntity sdk = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);
		Process process = runBuilder(project, sdk, "simulator", sdk.getId(), //$NON-NLS-1$
				AndroidLaunchConfigurationUtil.getConfiguredScreenType(configuration));
		return DebugPlugin.newProcess(launch, process,
				Messages.AndroidEmulatorLaunchConfigurationDelegate_EmulatorProcess_Label,
				CollectionsUtil.newMap("ATTR_LOG_LEVEL", logLevel.name())); //$NON-NLS-1$
	}

	/** Builds the app and installs it on the connected device. */
	public Process installOnDevice(IProject project, DeployTarget deployTarget, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		AndroidSDKEntity sdk = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);
		return runBuilder(project, sdk, "install", sdk.getId()); //$NON-NLS-1$
	}

	@Override
	protected Process doPackageProject(IProject project, AndroidSDKEntity sdkEntity, String keyStorePassword,
			String keyStoreAlias, TitaniumProject tiProject, IPath keyStorePath, IPath outputPath,
			Map<String, String> environment, List<String> additionalArguments) throws CoreException, IOException
	{
		return TitaniumSDKTools.run(environment, AndroidSDKTools.getAndroidEmulatorToolPath(project).toOSString(),
				"distribute", tiProject.getAppName(), sdkEntity.getPath().toOSString(), //$NON-NLS-1$
				project.getLocation().toOSString(), tiProject.getAppID(), keyStorePath.toOSString(), keyStorePassword,
				keyStoreAlias, outputPath.toOSString(), sdkEntity.getId());
	}

	private Process runBuilder(IProject project, AndroidSDKEntity sdk, String command, String... extraArgs)
			throws CoreException
	{
		TitaniumProject tiProject = new TitaniumProject(project);
		List<String> args = CollectionsUtil.newList(AndroidSDKTools.getAndroidEmulatorToolPath(project).toOSString(),
				command, tiProject.getAppName(), sdk.getPath().toOSString(), project.getLocation().toOSString(),
				tiProject.getAppID());
		CollectionsUtil.addToList(args, extraArgs);
		try
		{
			return TitaniumSDKTools.run(null, args.toArray(new String[args.size()]));
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
