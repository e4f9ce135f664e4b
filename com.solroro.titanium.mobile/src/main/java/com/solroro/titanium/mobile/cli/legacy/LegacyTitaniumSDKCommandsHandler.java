/*
 * Carries out Titanium SDK commands: it creates and updates projects by running the SDK's project
 * generator with positional arguments, and cleans them. Cleaning runs `titanium.py clean` on newer
 * SDKs and otherwise falls back to a manual wipe of the build folders. Packaging, running,
 * installing and post-packaging are dispatched by deploy target. iOS targets go to an
 * IOSLegacyCommandsHelper and Android to an AndroidLegacyCommandsHelper, both created lazily on
 * first use and then kept in fields. Any other target is matched by type against the mobile
 * platforms in the core plugin's registry, and that platform's legacy helper is used.
 */
package com.solroro.titanium.mobile.cli.legacy;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.util.TitaniumProcessUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.cli.CommandsHelper;
import com.solroro.titanium.mobile.cli.Messages;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.aptana.core.CorePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.projects.ProjectData;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.osgi.util.NLS;

public class LegacyTitaniumSDKCommandsHandler implements ITitaniumSDKCommandsHandler
{

	/**
	 * Appended right after the deploy targets in updateProject's generator argument list.
	 */
	private static final String UPDATE_TARGET_MODIFIER = "-u"; //$NON-NLS-1$
	/**
	 * Precedes the BlackBerry SDK path in both generator argument lists, whereas the Android SDK
	 * path is passed positionally without a flag.
	 */
	private static final String BLACKBERRY_NDK_MODIFIER = "--blackberry_ndk"; //$NON-NLS-1$
	private static final String TITANIUM_PY = "titanium.py"; //$NON-NLS-1$
	private static final String CLEAN_ARG = "clean"; //$NON-NLS-1$
	/**
	 * Lowest SDK version for which clean runs `titanium.py clean`; with VersionUtil ordering,
	 * 2.0.1 or 2.1.0 qualify, while 1.8.2 takes the manual clean.
	 */
	private static final String MIN_SDK_FOR_CLEAN = "2.0.1"; //$NON-NLS-1$
	/**
	 * Created on first use by getIOSHelper and reused afterwards.
	 */
	private IOSLegacyCommandsHelper iosCommandsHelper;
	/**
	 * Created on first use by getAndroidHelper; manualClean also uses it.
	 */
	private AndroidLegacyCommandsHelper androidCommandsHelper;

	/**
	 * Runs the generator script for the chosen SDK under the Python interpreter, with the iOS
	 * helper's environment. Any exception, including the CoreException thrown when a selected
	 * Android or BlackBerry SDK cannot be found, is returned as an ERROR status instead of being
	 * thrown.
	 */
	public IStatus createProject(ProjectData projectData, IProgressMonitor monitor)
	{
		try
		{
			String pythonPath = CommandsHelper.getPythonPath().toOSString();
			IPath path = TitaniumMobileSDKTools.getProjectGeneratorToolPath(projectData.sdkVersion);
			String[] arguments = getProjectCreationArguments(path.toOSString(), projectData);
			return TitaniumProcessUtil.runInBackground(pythonPath, getIOSHelper().getEnv(), arguments);

		}
		catch (Exception e)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					"Error creating the project", e); //$NON-NLS-1$
		}
	}

	public IStatus updateProject(IProject project, Set<String> deployTargets, IProgressMonitor monitor)
	{
		try
		{

			IdeLog.logInfo(MobilePlugin.getDefault(),
					MessageFormat.format("Updating project {0} deploy-targets to include {1}", project.getName(), //$NON-NLS-1$
							deployTargets));
			// DEVELOPER_DIR is set only when the iOS locator finds a developer directory;
			// otherwise a null environment is passed to the run call.
			IPath developerDir = IOSSDKLocator.getInstance().getDeveloperDir();
			Map<String, String> env = (developerDir == null) ? null : CollectionsUtil.newMap("DEVELOPER_DIR", //$NON-NLS-1$
					developerDir.toOSString());

			TitaniumProject tiProject = new TitaniumProject(project);

			// Argument order: generator path, project name, app id, parent directory, each deploy
			// target, -u, then optional Android and BlackBerry SDK paths.
			List<String> procArgs = new ArrayList<String>(6);

			procArgs.add(TitaniumMobileSDKTools.getProjectGeneratorToolPath(tiProject.getSDKVersion()).toString());

			procArgs.add(project.getName());
			procArgs.add(tiProject.getAppID());
			// The generator receives the parent of the project location, so a project at /ws/MyApp
			// passes /ws.
			procArgs.add(project.getLocation().removeLastSegments(1).toString());
			// Targets are appended in the iteration order of the given set.
			procArgs.addAll(deployTargets);
			procArgs.add(UPDATE_TARGET_MODIFIER);

			// We need to check if sdk path is necessary, which is necessary if the android module is going to be used
			if (deployTargets.contains("android")) //$NON-NLS-1$
			{
				SDKEntity sdkVersion = AndroidSDKLocator.getDefaultVersion();
				// When no default Android SDK is found, the path is simply left out here, whereas
				// createProject fails in the same situation.
				if (sdkVersion != null)
				{
					procArgs.add(sdkVersion.getPath().toString());
				}
			}
			// Same for blackberry
			if (deployTargets.contains("blackberry")) //$NON-NLS-1$
			{
				SDKEntity sdkVersion = BlackBerrySDKLocator.getInstance().getLatestVersion();
				if (sdkVersion != null)
				{
					procArgs.add(BLACKBERRY_NDK_MODIFIER);
					procArgs.add(sdkVersion.getPath().toFile().getAbsolutePath());
				}
			}

			try
			{
				Process titaniumProc = TitaniumSDKTools.run(env, procArgs.toArray(new String[procArgs.size()]));

				// A non-OK process result is logged and returned before any refresh, so the
				// workspace is not refreshed after a failed update.
				IStatus res = ProcessUtil.processResult(titaniumProc);

				if (!res.isOK())
				{
					IdeLog.logError(MobilePlugin.getDefault(), new CoreException(res));
					return res;
				}

				// Refresh the project now
				project.refreshLocal(IProject.DEPTH_INFINITE, monitor);

			}
			catch (IOException ioe)
			{
				IdeLog.logError(MobilePlugin.getDefault(), ioe);
				return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.LegacyTitaniumSDKCommandsHandler_errorUpdatingProject, ioe);
			}

		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.LegacyTitaniumSDKCommandsHandler_errorUpdatingProject, e);
		}
		// Reached only when the tool succeeded and the refresh did not throw.
		return Status.OK_STATUS;
	}

	/**
	 * If the SDK lookup throws, the error is logged and the project is handled like one with no
	 * SDK, so it gets a manual clean. The null-project check runs only after the lookup has
	 * already been given the project.
	 */
	public IStatus clean(IProject project, IProgressMonitor monitor)
	{
		SDKEntity sdk = null;
		try
		{
			sdk = TitaniumMobileSDKTools.getProjectSDK(project);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		if (sdk == null)
		{
			// Just do a manual clean if the SDK is null
			IdeLog.logWarning(
					MobilePlugin.getDefault(),
					"Calling a manual clean for the project. The given SDK was null"); //$NON-NLS-1$
			return manualClean(project, monitor);
		}

		if (project == null)
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.LegacyTitaniumSDKCommandsHandler_cleanFailedNullProject);

		// If it's an sdk that supports clean, run `titanium.py clean`
		if (VersionUtil.compareVersions(sdk.getVersion(), MIN_SDK_FOR_CLEAN) >= 0)
		{
			IPath titaniumPy = sdk.getPath().append(TITANIUM_PY);
			String pythonPath = CommandsHelper.getPythonPath().toOSString();
			// Runs `python <sdk>/titanium.py clean` with the project location as its working
			// directory.
			IStatus status = TitaniumProcessUtil.runInBackground(pythonPath, project.getLocation(),
					titaniumPy.toOSString(), CLEAN_ARG);
			// A failed script run is not reported to the caller; the manual clean decides the
			// returned status instead.
			if (!status.isOK())
			{
				// Still try to clean manually
				IdeLog.logWarning(MobilePlugin.getDefault(), MessageFormat.format(
						"An error occurred running ''{0} {1}'': {2}. Calling the manual clean.", TITANIUM_PY, //$NON-NLS-1$
						CLEAN_ARG, status.getMessage()));
				return manualClean(project, monitor);
			}
			return Status.OK_STATUS;
		}
		else
		{
			// Just do a manual clean
			IdeLog.logWarning(MobilePlugin.getDefault(),
					"Calling a manual clean for the project. The given SDK was version was less than " //$NON-NLS-1$
							+ MIN_SDK_FOR_CLEAN);
			return manualClean(project, monitor);
		}
	}

	/**
	 * Builds the generator's argument array: script path, project name, app id, parent directory,
	 * platform names, then SDK paths. At the default location the project name and directory are
	 * used as given. Otherwise both come from the directory: /home/u/work/MyApp yields the name
	 * MyApp and the parent /home/u/work. Throws CoreException when Android or BlackBerry is
	 * selected but no SDK for it is located.
	 */
	private String[] getProjectCreationArguments(String generatorScriptPath, ProjectData projectData)
			throws CoreException
	{
		List<String> arguments = new ArrayList<String>(11);

		arguments.add(generatorScriptPath);

		IPath projectPath = Path.fromOSString(projectData.directory);

		if (projectData.isDefaultLocation)
		{
			arguments.add(projectData.projectName);
		}
		else
		{
			arguments.add(projectPath.lastSegment());
		}

		arguments.add(projectData.appId);

		if (projectData.isDefaultLocation)
		{
			arguments.add(projectData.directory);
		}
		else
		{
			arguments.add(projectPath.removeLastSegments(1).toOSString());
		}

		// Selecting iphone, ipad or both adds a single "iphone" argument.
		if (projectData.selectedItems.contains("iphone") //$NON-NLS-1$
				|| projectData.selectedItems.contains("ipad")) //$NON-NLS-1$
		{
			arguments.add("iphone"); //$NON-NLS-1$
		}

		SDKEntity androidSDK = null;
		if (projectData.selectedItems.contains("android")) //$NON-NLS-1$
		{
			androidSDK = AndroidSDKLocator.getDefaultVersion();
			if (androidSDK == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", NLS.bind( //$NON-NLS-1$
						Messages.LegacyTitaniumSDKCommandsHandler_missingSDKPath, TitaniumConstants.ANDROID_NAME)));
			}
			arguments.add("android"); //$NON-NLS-1$
		}
		// Adds every registered platform whose type is among the selected items, in registry
		// order.
		for (IMobilePlatform platform : TitaniumCorePlugin.getDefault().getMobilePlatformRegistry()
				.getAllPlatforms())
		{
			String type = platform.getType();
			if (projectData.selectedItems.contains(type))
			{
				arguments.add(type);
			}
		}

		SDKEntity blackberrySDK = null;
		if (projectData.selectedItems.contains("blackberry")) //$NON-NLS-1$
		{
			blackberrySDK = BlackBerrySDKLocator.getInstance().getLatestVersion();
			if (blackberrySDK == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", NLS.bind( //$NON-NLS-1$
						Messages.LegacyTitaniumSDKCommandsHandler_missingSDKPath, TitaniumConstants.BLACKBERRY_NAME)));
			}
			arguments.add("blackberry"); //$NON-NLS-1$
		}

		// SDK paths come only after all platform names: the Android path with no flag, the
		// BlackBerry path after --blackberry_ndk.
		if (androidSDK != null)
		{
			arguments.add(androidSDK.getPath().toFile().getAbsolutePath());
		}

		if (blackberrySDK != null)
		{
			arguments.add(BLACKBERRY_NDK_MODIFIER);
			arguments.add(blackberrySDK.getPath().toFile().getAbsolutePath());
		}
		return arguments.toArray(new String[arguments.size()]);
	}

	/**
	 * Progress totals 170 units: 50 for wiping or creating the build folder, 20 for marking it
	 * derived, and 100 for the Android helper's touchTiApp. A monitor that is already a SubMonitor
	 * is used as is, without being given that total. Any exception is turned into an ERROR status.
	 */
	protected IStatus manualClean(IProject project, IProgressMonitor monitor)
	{
		SubMonitor sub = (monitor instanceof SubMonitor) ? (SubMonitor) monitor : SubMonitor.convert(monitor,
				Messages.LegacyTitaniumSDKCommandsHandler_cleanProjectTask, 170);
		try
		{
			IFolder buildFolder = project.getFolder("build"); //$NON-NLS-1$
			// An existing build folder keeps its own files; only the iphone, android and mobileweb
			// subfolders are reset. A missing build folder is created.
			if (buildFolder.exists())
			{
				wipeBuildSubfolders(buildFolder, sub.newChild(50));
			}
			else
			{
				buildFolder.create(false, true, sub.newChild(50));
			}
			// Just in case this is a new project
			if (!buildFolder.isDerived())
				buildFolder.setDerived(true, sub.newChild(20));

			getAndroidHelper().touchTiApp(project, sub.newChild(100));
			return Status.OK_STATUS;
		}
		catch (Exception e)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.LegacyTitaniumSDKCommandsHandler_errorInManualClean, e);
		}
	}

	private void wipeBuildSubfolders(IFolder buildFolder, IProgressMonitor monitor) throws CoreException
	{
		// The 150 units are split evenly, 50 to each of the three subfolders.
		SubMonitor sub = SubMonitor.convert(monitor, 150);

		if (IdeLog.isTraceEnabled(CorePlugin.getDefault(), "com.aptana.core/debug/builder"))
		{//$NON-NLS-1$
			IProject project = buildFolder.getProject();
			String message = MessageFormat.format("Deleting Titanium build folder for project {0}", //$NON-NLS-1$
					project.getName());
			IdeLog.logTrace(CorePlugin.getDefault(), message, "com.aptana.core/debug/builder");//$NON-NLS-1$
		}

		// Wipe iPhone
		deleteSubFolder(buildFolder, "iphone", sub.newChild(50)); //$NON-NLS-1$

		// Wipe Android
		deleteSubFolder(buildFolder, "android", sub.newChild(50)); //$NON-NLS-1$

		// Wipe mobileweb
		deleteSubFolder(buildFolder, "mobileweb", sub.newChild(50)); //$NON-NLS-1$

		sub.done();
	}

	/**
	 * The subfolder is refreshed at depth zero first, so exists() reflects the file system rather
	 * than a stale workspace state. An existing subfolder is deleted and recreated empty, using 35
	 * and then 15 of its 50 units; a missing one stays absent.
	 */
	private void deleteSubFolder(IFolder buildFolder, String name, IProgressMonitor monitor) throws CoreException
	{
		SubMonitor sub = SubMonitor.convert(monitor, 50);
		IFolder subFolder = buildFolder.getFolder(name);
		subFolder.refreshLocal(IResource.DEPTH_ZERO, null);
		if (subFolder.exists())
		{
			subFolder.delete(true, sub.newChild(35));
			subFolder.create(true, true, sub.newChild(15));
			if (IdeLog.isTraceEnabled(CorePlugin.getDefault(), "com.aptana.core/debug/builder")) { //$NON-NLS-1$
				IProject project = buildFolder.getProject();
				IdeLog.logTrace(
						CorePlugin.getDefault(),
						MessageFormat.format("Deleted {0}/build/{1} directory", project.getName(), name), "com.aptana.core/debug/builder");//$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Delegates to the full overload with an empty extra-argument array.
	 */
	public Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		return packageProject(project, deployTarget, logLevel, configuration, new String[0], monitor);
	}

	/**
	 * Only iPad, iPhone and iOS targets have a post-package step, handled by the iOS helper; every
	 * other target gets CANCEL_STATUS.
	 */
	public IStatus postPackageProject(Process process, IProject project, DeployTarget deployTarget,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		if (deployTarget == DeployTarget.IPAD || deployTarget == DeployTarget.IPHONE
				|| deployTarget == DeployTarget.IOS)
		{
			return getIOSHelper().postPackageProject(process, project, configuration, monitor);
		}
		else
		{
			return Status.CANCEL_STATUS;
		}
	}

	public IOSInfo runPackagePrereqCheck(IProject project)
	{
		return getIOSHelper().runPackagePrereqCheck(project);
	}

	public List<ProvisioningProfile> getProvisioningProfiles(ProvisioningProfile.ProvisioningProfileType type)
	{
		return getIOSHelper().getProvisioningProfiles(type);
	}

	public ProvisioningProfile getProvisioningProfile(IProject project, IPath ipaPath) throws CoreException
	{
		return getIOSHelper().getProvisioningProfile(project, ipaPath);
	}

	public List<Map<String, Object>> getAndroidTargets(IPath sdkPath) throws CoreException
	{
		return getAndroidHelper().getAndroidTargets(sdkPath);
	}

	/**
	 * iOS targets are routed by launch type, and any launch type other than SIMULATOR or DEVICE
	 * falls through to null. Android goes to its helper. For other targets, the first registry
	 * platform whose type equals the target's platformArg runs the project, always with the
	 * emulator-launch flag true. Null is returned when no platform matches.
	 */
	public IProcess run(IProject project, DeployTarget deployTarget, String mode, LaunchType launchType,
			DeployType deployType, LogLevel logLevel, ILaunchConfiguration configuration, ILaunch launch,
			IProgressMonitor monitor) throws CoreException
	{
		if (deployTarget == DeployTarget.IPAD || deployTarget == DeployTarget.IPHONE
				|| deployTarget == DeployTarget.IOS)
		{
			switch (launchType)
			{
				case SIMULATOR:
					return getIOSHelper().runOnSimulator(project, mode, deployType, logLevel, configuration, launch,
							monitor);
				case DEVICE:
					return getIOSHelper().runOnDevice(project, mode, deployType, logLevel, configuration, launch,
							monitor);
			}
		}
		else if (deployTarget == DeployTarget.ANDROID)
		{
			return getAndroidHelper()
					.run(project, mode, deployType, logLevel, configuration, launch, monitor);
		}
		else
		{
			// Assume that this is a custom deployType
			for (IMobilePlatform platform : TitaniumCorePlugin.getDefault().getMobilePlatformRegistry()
					.getAllPlatforms())
			{
				if (ObjectUtil.areEqual(platform.getType(), deployTarget.platformArg()))
				{
					return platform.getLegacyCommandsHelper().run(project, deployType, true /* try to launch emulator */,
							launch, monitor);
				}
			}
		}

		return null;
	}

	/**
	 * Handles only the iOS targets and Android; any other target returns null.
	 */
	public Process installOnDevice(IProject project, DeployTarget deployTarget, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		if (deployTarget == DeployTarget.IPAD || deployTarget == DeployTarget.IPHONE
				|| deployTarget == DeployTarget.IOS)
		{
			return getIOSHelper().installOnDevice(project, deployTarget, configuration, mode, launch, monitor);
		}
		else if (deployTarget == DeployTarget.ANDROID)
		{
			return getAndroidHelper().installOnDevice(project, deployTarget, configuration, mode, launch, monitor);

		}

		return null;
	}

	/**
	 * Lazily creates the iOS helper, so every iOS call on this handler shares one instance.
	 */
	private IOSLegacyCommandsHelper getIOSHelper()
	{
		if (iosCommandsHelper == null)
		{
			iosCommandsHelper = new IOSLegacyCommandsHelper();
		}
		return iosCommandsHelper;
	}

	/**
	 * Lazily creates the Android helper, which is shared the same way.
	 */
	private AndroidLegacyCommandsHelper getAndroidHelper()
	{
		if (androidCommandsHelper == null)
		{
			androidCommandsHelper = new AndroidLegacyCommandsHelper();
		}
		return androidCommandsHelper;
	}

	/**
	 * Dispatches like run: iOS targets to the iOS helper, Android to its helper, and others to the
	 * first registry platform whose type matches platformArg. Returns null when nothing matches.
	 */
	public Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, String[] extraArgs, IProgressMonitor monitor) throws CoreException
	{
		if (deployTarget == DeployTarget.IPAD || deployTarget == DeployTarget.IPHONE
				|| deployTarget == DeployTarget.IOS)
		{
			return getIOSHelper().packageProject(project, configuration, monitor);
		}
		else if (deployTarget == DeployTarget.ANDROID)
		{
			return getAndroidHelper().packageProject(project, configuration, monitor);
		}
		else
		{
			for (IMobilePlatform platform : TitaniumCorePlugin.getDefault().getMobilePlatformRegistry()
					.getAllPlatforms())
			{
				if (ObjectUtil.areEqual(platform.getType(), deployTarget.platformArg()))
				{
					return platform.getLegacyCommandsHelper().packageProject(project, monitor);
				}
			}
		}
		return null;
	}

}
