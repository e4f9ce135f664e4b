package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.ProjectData;
import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.TitaniumSDKTools;
import com.solroro.titanium.core.cli.IDebugOnDeviceListener;
import com.solroro.titanium.core.cli.IDebugOnDeviceManager;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.cli.NullTitaniumSDKCommandHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumAppURIMapper;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.python.IPythonScriptInterpreter;
import com.solroro.titanium.core.util.TitaniumProcessUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.iphone.IOSConfigurationHelper;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.iphone.IOSSDKTools;
import com.solroro.titanium.mobile.launching.TitaniumDebuggerDiscovery;
import com.solroro.titanium.mobile.mobileweb.MobileWebSDKTools;
import com.aptana.core.CorePlugin;
import com.aptana.core.io.efs.EFSUtils;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ProcessStatus;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.debug.core.util.DebugUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.js.debug.core.internal.ProtocolLogger;
import com.aptana.js.debug.core.internal.model.DebugConnection;
import com.aptana.js.debug.core.internal.model.JSDebugProcess;
import com.aptana.js.debug.core.internal.model.JSDebugTarget;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.osgi.util.NLS;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Provides helper functions to interact with the Titanium SDK's that are compatible with the old style
 * (shelling out and communicating with python scripts)
 * 
 */
public class LegacyTitaniumSDKCommandsHandler implements ITitaniumSDKCommandsHandler
{

	private static final String UPDATE_TARGET_MODIFIER = "-u"; //$NON-NLS-1$
	private static final String BLACKBERRY_NDK_MODIFIER = "--blackberry_ndk"; //$NON-NLS-1$
	private static final String TITANIUM_PY = "titanium.py"; //$NON-NLS-1$
	private static final String CLEAN_ARG = "clean"; //$NON-NLS-1$
	private static final String MIN_SDK_FOR_CLEAN = "2.0.1"; //$NON-NLS-1$
	private static final int SDK_ERROR_CODE = 402;
	private static final String MINIMUM_DEVICE_DEBUG_SDK = "3.0.0"; //$NON-NLS-1$
	private static final String PREREQ_PACKAGE_ATTR = "package"; //$NON-NLS-1$
	
	private static final String IPHONE_PREREQ_PY = "iphone/prereq.py";//$NON-NLS-1$
	private static final String IPHONE_PROVISIONER_PY = "iphone/provisioner.py";//$NON-NLS-1$
	
	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler#createProject(com.solroro.titanium.core.ProjectData, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus createProject(ProjectData projectData, IProgressMonitor monitor)
	{
		try
		{
			IPath projectGeneratorScript = TitaniumMobileSDKTools.getProjectGeneratorToolPath(projectData.sdkVersion);
			
			// system args
			String[] args = getProjectCreationArguments(projectGeneratorScript.toOSString(), projectData);
			
			// run python
			return TitaniumProcessUtil.runInBackground(getPythonPath().toOSString(), getEnv(), args);
		}
		catch (Exception e)
		{
			return new Status(
				IStatus.ERROR,
				"com.solroro.titanium.mobile", //$NON-NLS-1$
				"Error creating the project", //$NON-NLS-1$
				e);
		}
	}

	/**
	 * getPythonPath
	 * 
	 * @return
	 */
	protected IPath getPythonPath()
	{
		return TitaniumCorePlugin.getPythonScriptExecuter().getPythonPath();
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler#updateProject(org.eclipse.core.resources.IProject, java.util.Set, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus updateProject(IProject project, Set<String> deployTargets, IProgressMonitor monitor)
	{
		try
		{
			IdeLog.logInfo(MobilePlugin.getDefault(), MessageFormat.format(
				"Updating project {0} deploy-targets to include {1}", project.getName(), deployTargets));
			
			IPath developerDir = IOSSDKLocator.getInstance().getDeveloperDir();
			// Only DEVELOPER_DIR is added, and only when known. Unlike getEnv, no SDK refresh is
			// attempted here.
			Map<String,String> env = (developerDir == null) ? null : CollectionsUtil.newMap(
				"DEVELOPER_DIR", developerDir.toOSString()); //$NON-NLS-1$
			
			TitaniumProject titaniumProject = new TitaniumProject(project);

			// Argument order: generator script, name, app id, parent directory, deploy targets,
			// "-u", optional Android SDK path, optional --blackberry_ndk and its path.
			List<String> args = new ArrayList<String>(6);
			args.add(TitaniumMobileSDKTools.getProjectGeneratorToolPath(titaniumProject.getSDKVersion()).toString());
			args.add(project.getName());
			args.add(titaniumProject.getAppID());
			args.add(project.getLocation().removeLastSegments(1).toString());

			args.addAll(deployTargets);
			
			args.add(UPDATE_TARGET_MODIFIER);

			if (deployTargets.contains("android")) //$NON-NLS-1$
			{
				SDKEntity androidSDK = AndroidSDKLocator.getDefaultVersion();
				if (androidSDK != null)
				{
					args.add(androidSDK.getPath().toString());
				}
			}
			
			if (deployTargets.contains("blackberry")) //$NON-NLS-1$
			{
				SDKEntity blackBerrySDK = BlackBerrySDKLocator.getInstance().getLatestVersion();
				if (blackBerrySDK != null)
				{
					args.add(BLACKBERRY_NDK_MODIFIER);
					args.add(blackBerrySDK.getPath().toFile().getAbsolutePath());
				}
			}
			
			try
			{
				Process process = TitaniumSDKTools.run(env, args.toArray(new String[args.size()]));
				IStatus res = ProcessUtil.processResult(process);
				// On failure the refresh is skipped and the script's status is returned.
				if (!res.isOK())
				{
					IdeLog.logError(MobilePlugin.getDefault(), new CoreException(res));
					return res;
				}
				
				// The refresh lets the workspace see the files the generator changed.
				project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}
			catch (IOException ioe)
			{
				IdeLog.logError(MobilePlugin.getDefault(), ioe);
				return new Status(
					IStatus.ERROR,
					"com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.LegacyTitaniumSDKCommandsHandler_errorUpdatingProject, ioe);
			}
		}
		catch (CoreException ce)
		{
			IdeLog.logError(MobilePlugin.getDefault(), ce);
			return new Status(
				IStatus.ERROR,
				"com.solroro.titanium.mobile", //$NON-NLS-1$
				Messages.LegacyTitaniumSDKCommandsHandler_errorUpdatingProject,
				ce);
		}
		
		return Status.OK_STATUS;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler#clean(org.eclipse.core.resources.IProject, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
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
		
		// A failed or empty SDK lookup falls back to the manual clean.
		if (sdk == null)
		{
			IdeLog.logWarning(
				MobilePlugin.getDefault(),
				"Calling a manual clean for the project. The given SDK was null"); //$NON-NLS-1$
			return manualClean(project, monitor);
		}
		
		// code for >=2.0.1
		if (project == null)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
				Messages.LegacyTitaniumSDKCommandsHandler_cleanFailedNullProject);
		}
	
		// SDKs from 2.0.1 on are cleaned with "titanium.py clean" run in the project directory. A
		// failure there still falls back to the manual clean.
		if ((VersionUtil.compareVersions(sdk.getVersion(), MIN_SDK_FOR_CLEAN) >= 0))
		{
			IPath tiPy = sdk.getPath().append(TITANIUM_PY);
			IStatus status = TitaniumProcessUtil.runInBackground(getPythonPath().toOSString(), project.getLocation(),
				tiPy.toOSString(), CLEAN_ARG);
			if (!status.isOK())
			{
				IdeLog.logWarning(MobilePlugin.getDefault(), MessageFormat.format(
					"An error occurred running ''{0} {1}'': {2}. Calling the manual clean.", TITANIUM_PY, CLEAN_ARG,
					status.getMessage())); //$NON-NLS-1$
				return manualClean(project, monitor);
			}
	
			return Status.OK_STATUS;
		}
		else
		{
			IdeLog.logWarning(
				MobilePlugin.getDefault(),
				"Calling a manual clean for the project. The given SDK was version was less than 2.0.1"); //$NON-NLS-1$
			return manualClean(project, monitor);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler#build(org.eclipse.core.resources.IProject, com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType, com.solroro.titanium.core.launching.LogLevel, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus build(IProject project, DeployType deployType, LogLevel logLevel, IProgressMonitor monitor)
	{
		// This handler performs no builds and always reports cancel.
		return Status.CANCEL_STATUS;
	}

	/**
	 * getProjectCreationArguments
	 * 
	 * @param generatorScriptPath
	 * @param projectData
	 * @return
	 */
	private String[] getProjectCreationArguments(String generatorScriptPath, ProjectData projectData) throws CoreException
	{
		List<String> arguments = new ArrayList<String>(11);
		
		// generator path
		arguments.add(generatorScriptPath);

		// name
		IPath projectPath = Path.fromOSString(projectData.directory);
		if (projectData.isDefaultLocation)
		{
			arguments.add(projectData.projectName);
		}
		else
		{
			arguments.add(projectPath.lastSegment());
		}

		// app-id
		arguments.add(projectData.appId);
		
		// path
		if (projectData.isDefaultLocation)
		{
			arguments.add(projectData.directory);
		}
		else
		{
			// For a custom location the directory's last segment is the project name and its
			// parent is the path. For example "/work/MyApp" gives "MyApp" and "/work".
			arguments.add(projectPath.removeLastSegments(1).toOSString());
		}
		
		// iPhone and iPad selections add a single "iphone" target.
		if (projectData.selectedItems.contains("iphone") //$NON-NLS-1$
				|| projectData.selectedItems.contains("ipad")) //$NON-NLS-1$
		{
			// both iPhone and iPad use the iphone target
			arguments.add("iphone"); //$NON-NLS-1$
		}
		// An Android selection with no default Android SDK fails before any process starts.
		SDKEntity androidSDK = null;
		if (projectData.selectedItems.contains("android")) //$NON-NLS-1$
		{
			androidSDK = AndroidSDKLocator.getDefaultVersion();
			if (androidSDK != null)
			{
				arguments.add("android"); //$NON-NLS-1$
			}
			else
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						NLS.bind(Messages.LegacyTitaniumSDKCommandsHandler_missingSDKPath, TitaniumConstants.ANDROID_NAME)));
			}
		}
		if (projectData.selectedItems.contains("mobileweb")) //$NON-NLS-1$
		{
			arguments.add("mobileweb"); //$NON-NLS-1$
		}
		// The Android SDK path comes after all platform names, including mobileweb.
		if (androidSDK != null)
		{
			arguments.add(androidSDK.getPath().toFile().getAbsolutePath());
		}
		
		// BlackBerry is appended last, with its NDK path behind --blackberry_ndk. A missing
		// BlackBerry SDK fails the creation.
		if (projectData.selectedItems.contains("blackberry")) //$NON-NLS-1$
		{
			SDKEntity blackBerrySDK = BlackBerrySDKLocator.getInstance().getLatestVersion();
			if (blackBerrySDK != null)
			{
				arguments.add("blackberry"); //$NON-NLS-1$
				
				arguments.add(BLACKBERRY_NDK_MODIFIER);
				arguments.add(blackBerrySDK.getPath().toFile().getAbsolutePath());
			}
			else
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						NLS.bind(Messages.LegacyTitaniumSDKCommandsHandler_missingSDKPath, TitaniumConstants.BLACKBERRY_NAME)));
			}
		}
		
		return arguments.toArray(new String[arguments.size()]);
	}

	/**
	 * manualClean
	 * <p>
	 * This is used in the event that <code>titanium clean</code> fails or for versions less than 2.0.1<br/>
	 * It removes build artifacts for iPhone, Android and Mobile Web.</p>
	 * <p>
	 * The current location of the build artifacts is the <b><i>build</i></b> directory.
	 * </p>
	 * 
	 * @param project
	 *            the project we are going to strip out the build folder and contents
	 * @param monitor
	 *            progress mointor
	 * @return
	 */
	protected IStatus manualClean(IProject project, IProgressMonitor monitor)
	{
		// A caller's SubMonitor is reused. Otherwise 170 ticks are allocated: 50 for wipe or
		// create, 20 for marking derived, and 100 for the touch.
		SubMonitor sub = (monitor instanceof SubMonitor) ? (SubMonitor) monitor : SubMonitor.convert(monitor,
			Messages.LegacyTitaniumSDKCommandsHandler_cleanProjectTask, 170);
		try
		{
			final String buildFolderName = "build"; //$NON-NLS-1$
			IFolder buildFolder = project.getFolder(buildFolderName);
			// Only the iphone, android and mobileweb subfolders are emptied. Any other content of
			// build stays.
			if (buildFolder.exists())
			{
				wipeBuildSubfolders(buildFolder, sub.newChild(50));
			}
			else
			{
				// Create the build folder
				buildFolder.create(false, true, sub.newChild(50));
			}
			
			if (!buildFolder.isDerived())
			{
				// Make sure the build folder is marked as derived
				buildFolder.setDerived(true, sub.newChild(20));
			}
			// A failure in the touch is logged there and does not fail the clean.
			touchforAndroid(project, sub.newChild(100));
		}
		catch (Exception e)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", Messages.LegacyTitaniumSDKCommandsHandler_errorInManualClean, e); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	/**
	 * Wipes out the build subfolders for explicit iphone, android and mobileweb build folders
	 * 
	 * @param buildFolder
	 * @param monitor
	 * @throws CoreException
	 */
	private void wipeBuildSubfolders(IFolder buildFolder, IProgressMonitor monitor) throws CoreException
	{
		// 150 ticks are used, 50 per subfolder.
		SubMonitor sub = SubMonitor.convert(monitor, 150);
		if (IdeLog.isTraceEnabled(CorePlugin.getDefault(), "com.aptana.core/debug/builder")) //$NON-NLS-1$
		{
			IProject project = buildFolder.getProject();
			String message = MessageFormat.format("Deleting Titanium build folder for project {0}", project.getName()); //$NON-NLS-1$
			IdeLog.logTrace(CorePlugin.getDefault(), message, "com.aptana.core/debug/builder"); //$NON-NLS-1$
		}

		// Iterate over the build folder and wipe out iphone, android and mobileweb specific folders
		deleteSubFolder(buildFolder, "iphone", sub.newChild(50)); //$NON-NLS-1$
		deleteSubFolder(buildFolder, "android", sub.newChild(50)); //$NON-NLS-1$
		deleteSubFolder(buildFolder, "mobileweb", sub.newChild(50)); //$NON-NLS-1$

		sub.done();
	}

	/**
	 * Shorthand deletion of a particular build folder, will rebuild the folder after it's deleted.
	 * Handles tracing of the deletion if this trace option is enabled.
	 * 
	 * @param buildFolder
	 * @param folderName
	 * @param monitor
	 * @throws CoreException
	 */
	private void deleteSubFolder(IFolder buildFolder, String folderName, IProgressMonitor monitor)
			throws CoreException
	{
		SubMonitor sub = SubMonitor.convert(monitor, 50);
		IFolder subFolder = buildFolder.getFolder(folderName);
		// The refresh makes exists() reflect the disk. A missing subfolder is left absent rather
		// than created.
		subFolder.refreshLocal(IResource.DEPTH_ZERO, null);
		if (subFolder.exists())
		{
			// The subfolder is deleted by force and recreated empty, using 35 + 15 = 50 ticks.
			subFolder.delete(true, sub.newChild(35));
			subFolder.create(true, true, sub.newChild(15));

			// if the build debug trace is enabled, log to the console
			if (IdeLog.isTraceEnabled(CorePlugin.getDefault(), "com.aptana.core/debug/builder")) //$NON-NLS-1$
			{
				IProject project = buildFolder.getProject();
				String message = MessageFormat.format("Deleted {0}/build/{1} directory", project.getName(), folderName); //$NON-NLS-1$
				IdeLog.logTrace(CorePlugin.getDefault(), message, "com.aptana.core/debug/builder"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Touches the tiapp.xml file in the project if used with an Android project
	 * 
	 * @param project
	 * 
	 * @param monitor
	 */
	private void touchforAndroid(IProject project, IProgressMonitor monitor)
	{
		try
		{
			TitaniumProject titaniumProject = new TitaniumProject(project);
			// Only Android projects get tiapp.xml's timestamp set to now. The refresh then aligns
			// the workspace timestamp with the disk.
			if (titaniumProject.isAndroidDeployTarget())
			{
				// touch the tiapp.xml to mark the project as modified
				IFile tiapp = project.getFile("tiapp.xml"); //$NON-NLS-1$
				IFileStore tiappFileStore = EFS.getLocalFileSystem().getStore(tiapp.getLocation());
				EFSUtils.setModificationTime(System.currentTimeMillis(), tiappFileStore);

				// make sure the tiapp file is now out of sync so that it's file modified time is correct
				tiapp.refreshLocal(IResource.DEPTH_ZERO, monitor);
			}
		}
		catch (Exception e)
		{
			IdeLog.logError(TitaniumCorePlugin.getDefault(),
					"Error while trying to touch the tiapp.xml on clean-build", e, //$NON-NLS-1$
					"com.aptana.core/debug/builder"); //$NON-NLS-1$
		}
	}

	/* (non-Javadoc)
	 * @see com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler#packageProject(org.eclipse.core.resources.IProject, com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployTarget, com.solroro.titanium.core.launching.LogLevel, org.eclipse.debug.core.ILaunchConfiguration, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public Process packageProject(IProject project, DeployTarget deployTarget, LogLevel logLevel,
			ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		// Only mobile web and iOS targets are packaged. Other targets return null.
		switch (deployTarget)
		{
			case MOBILE_WEB:
				return packageMobileWeb(project, monitor);
			case IPHONE:
			case IPAD:
			case IOS:
				return packageIOS(project, configuration, monitor);
		}
		return null;
	}

	/**
	 * packageMobileWeb
	 * 
	 * @param project
	 * @param monitor
	 * @return
	 */
	private Process packageMobileWeb(IProject project, IProgressMonitor monitor) throws CoreException
	{
		try
		{
			// The mobile web generator runs in the project directory with "production".
			Process result = TitaniumProcessUtil.run(getPythonPath().toOSString(), project.getLocation(), MobileWebSDKTools.getMobileWebGeneratorToolPath(
				project).toOSString(), project.getLocation().toOSString(), "production"); //$NON-NLS-1$
			// The usage event is sent once the process has started, not after it finishes.
			MobileUsageUtil.sendDistributeEvent(null, "mobileweb", new TitaniumProject(project)); //$NON-NLS-1$
			return result;
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	/**
	 * iOS packaging
	 * 
	 * @param project
	 * @param monitor
	 * @return
	 */
	protected Process packageIOS(IProject project, ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException
	{
		// Missing attributes default to "", so absent values reach the script as empty arguments.
		String outputFormat = configuration.getAttribute("output_format", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String certName = configuration.getAttribute("certificate", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String appid = configuration.getAttribute("appid", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String uuid = configuration.getAttribute("uuid", ""); //$NON-NLS-1$ //$NON-NLS-2$

		String outputPathValue = configuration.getAttribute("distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String keychain = configuration.getAttribute("keychain", ""); //$NON-NLS-1$ //$NON-NLS-2$
		IPath outputPath = Path.fromOSString(outputPathValue);

		TitaniumProject tiProject = new TitaniumProject(project);
		String targetDevice = getIOSTargetDevice(tiProject);
		// This throws instead of returning null when no iOS SDK can be found.
		SDKEntity sdkEntity = getConfiguredIOSSDK(configuration);

		// sanity check
		if (monitor.isCanceled())
		{
			throw new CoreException(Status.CANCEL_STATUS);
		}

		Process osProcess = null;
		try
		{
			// A non-empty output_format selects "adhoc" mode, which takes no output path.
			// Otherwise "distribute" uses distribute_path.
			boolean isAdhoc = !StringUtil.isEmpty(outputFormat);
			// Argument order: tool, mode, iOS SDK version, project location, app id, app name,
			// uuid, certificate, [output path], target device, [keychain].
			List<String> arguments = CollectionsUtil.newList(IOSSDKTools.getIPhoneEmulatorToolPath(project).toOSString(),
				isAdhoc ? "adhoc" : "distribute", sdkEntity.getVersion(), project.getLocation().toOSString(), //$NON-NLS-1$ //$NON-NLS-2$
				appid, tiProject.getAppName(), uuid, certName);
			if (!isAdhoc)
			{
				arguments.add(outputPath.toOSString());
			}
			arguments.add(targetDevice);
			// The keychain is passed only when the project supports one and a value is configured.
			if (IOSConfigurationHelper.isKeyChainAvailable(project) && !StringUtil.isEmpty(keychain))
			{
				arguments.add(keychain);
			}
			osProcess = TitaniumSDKTools.run(getEnv(), arguments.toArray(new String[arguments.size()]));
			MobileUsageUtil.sendDistributeEvent(sdkEntity.getVersion(), targetDevice, appid, tiProject.getAppName(),
				tiProject.getGUID());
			return osProcess;
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
				Messages.IOSPackagerLaunchConfigurationDelegate_PackagerLaunchFailed_Error, e));
		}
	}

	/**
	 * getConfiguredIOSSDK Looks up the iOS SDK from the <code>sdk_version</code> attribute,
	 * if not found the latest iOS SDK installed is used.
	 * 
	 * @param configuration
	 * @return
	 * @throws CoreException
	 */
	protected static SDKEntity getConfiguredIOSSDK(ILaunchConfiguration configuration) throws CoreException
	{
		// locate configured sdk
		String sdkVersion = configuration.getAttribute("sdk_version", (String) null); //$NON-NLS-1$
		SDKEntity sdkEntity = null;
		// An explicitly configured version that is not installed fails with code 402. There is no
		// fallback to the latest SDK.
		if (sdkVersion != null)
		{
			sdkEntity = IOSSDKLocator.getInstance().findVersion(sdkVersion);
			if (sdkEntity == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", SDK_ERROR_CODE, //$NON-NLS-1$
					MessageFormat.format(Messages.IOSSimulatorLaunchConfigurationDelegate_NoSDK_Error, sdkVersion), null));
			}
		}
		else
		{
			// there is no configured sdk, let's get the default
			sdkEntity = IOSSDKLocator.getInstance().getLatestVersion();
			// The latest installed iOS SDK is used only when sdk_version is absent.
			if (sdkEntity == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", SDK_ERROR_CODE, //$NON-NLS-1$
					Messages.IOSSimulatorLaunchConfigurationDelegate_NoDefaultSDK_Error, null));
			}
		}
		return sdkEntity;
	}

	/**
	 * runPackagePrereqCheck
	 * 
	 * @param project
	 * @return
	 */
	public IOSInfo runPackagePrereqCheck(IProject project)
	{
		IPath prereqPath;
		try
		{
			// prereq.py is run with "package" and its JSON output becomes the IOSInfo. Any failure
			// is logged and the null handler's result is returned instead.
			prereqPath = getTitaniumMobileSDK(project).getPath().append(IPHONE_PREREQ_PY);
			String output = TitaniumSDKTools.output(getEnv(), prereqPath.toOSString(), PREREQ_PACKAGE_ATTR);
			Map<String, Object> json = (Map<String, Object>) JSON.parse(output);
			IOSInfo iosInfo = new IOSInfo(json);
			return iosInfo;
		}
		catch (Exception e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		return new NullTitaniumSDKCommandHandler().runPackagePrereqCheck(project);
	}

	/**
	 * getAndroidTargets
	 * 
	 * @param sdkPath
	 * @return
	 */
	public List<Map<String, Object>> getAndroidTargets(IPath sdkPath) throws CoreException
	{
		IPath androidBatch = AndroidSDKLocator.ANDROID_BATCH_FILE;
		// On Windows the android tool is a .bat file.
		if (Platform.OS_WIN32.equals(Platform.getOS()))
		{
			androidBatch = androidBatch.addFileExtension("bat"); //$NON-NLS-1$
		}
		// The android tool is run from the SDK's tools folder, which is also used as the working
		// directory.
		IPath batchFilePath = sdkPath.append("tools").append(androidBatch); //$NON-NLS-1$
		File androidBatchFile = batchFilePath.toFile();
		String output = null;
		try
		{
			// Run the ANDROID_BATCH_FILE with "list targets" options
			output = TitaniumProcessUtil.outputForCommand(batchFilePath.toOSString(), batchFilePath.removeLastSegments(1), "list", "targets"); //$NON-NLS-1$ //$NON-NLS-2$

			// Parse and build JSON
			List<String> avds = new ArrayList<String>();
			BufferedReader reader = new BufferedReader(new StringReader(output));

			String line = null;
			String id = null;
			String name = null;
			String apiLevel = null;
			String[] skins = null;
			String[] ABIs = null;

			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.indexOf("id: ") > -1) //$NON-NLS-1$
				{
					// A new "id:" line starts the next entry, so the previous one is emitted first
					// and its fields are cleared. apiLevel is not cleared here.
					if (id != null)
					{ // Make sure we set the last id from the previous iteration
						avds.add(avdAsJSON(id, name, apiLevel, skins, ABIs));
						// reset the values before we continue on to parsing the next avd
						id = null;
						name = null;
						skins = null;
						ABIs = null;
					}
					// Run through String manipulation here and strip this out.
					id = line.substring(4).trim();
					// After the "id: " prefix (4 chars) only the part before "or " is kept. For
					// example "id: 1 or \"android-8\"" gives "1".
					int orIndex = id.indexOf("or "); //$NON-NLS-1$
					if (orIndex > -1)
					{
						id = id.substring(0, orIndex).trim();
					}
				}
				else if (line.indexOf("Name:") > -1) //$NON-NLS-1$
				{
					// Skips the 6 characters of "Name: ".
					name = line.substring(6);
				}
				else if (line.indexOf("API level:") > -1) //$NON-NLS-1$
				{
					// Skips the 11 characters of "API level: ".
					apiLevel = line.substring(11);
				}
				else if (line.indexOf("Based on ") > -1) //$NON-NLS-1$
				{
					// We're looking at a string that looks like 'Based on X (API level X)'
					// we want to extract the portion of the api that represents the name as well as the api level
					String version = line.substring(9);
					// The "Based on " prefix is 9 chars. For "Based on Android 2.2 (API level 8)",
					// version becomes "Android 2.2 " and apiLevel becomes "8". The +11 skips "(API
					// level ".
					int openParenIndex = version.indexOf('(');
					if (openParenIndex > -1)
					{
						version = version.substring(0, openParenIndex);

						// look through the entire line to find the API level
						int apiLevelIndex = line.indexOf("(API level"); //$NON-NLS-1$
						if (apiLevelIndex > -1)
						{
							int closeParen = line.indexOf(')', apiLevelIndex);
							if (closeParen > -1)
							{
								apiLevel = line.substring(apiLevelIndex + 11, closeParen);
							}
							else
							{
								// With no closing parenthesis, the rest of the line is taken as
								// the API level.
								apiLevel = line.substring(apiLevelIndex + 11);
							}
						}
					}		
					// The platform version is appended to any name already read for this entry.
					name = MessageFormat.format("{0} {1}", name, version); //$NON-NLS-1$
				}
				else if (line.indexOf("Skins:") > -1) //$NON-NLS-1$
				{
					// Takes the text after "Skins: " (7 chars) and drops the default marker. For
					// example "Skins: HVGA (default), QVGA" gives ["HVGA", "QVGA"].
					skins = line.substring(7).replace(" (default)", "").trim().split(", ");//$NON-NLS-1$//$NON-NLS-2$
				}
				else if (line.indexOf("ABIs :") > -1) //$NON-NLS-1$
				{
					// Takes the text after "ABIs : " (7 chars). "no ABIs." becomes "", and
					// splitting "" yields a one-element array holding an empty string.
					ABIs = line.substring(7).replace("no ABIs.", "").trim().split(", ");//$NON-NLS-1$//$NON-NLS-2$
				}
			}

			// Check for an id still being set and write it to the avds array
			if (id != null)
			{
				// The last entry has no following "id:" line, so it is flushed after the loop.
				avds.add(avdAsJSON(id, name, apiLevel, skins, ABIs));
			}

			// Parse the collected JSON strings into a list of maps
			return (List<Map<String, Object>>) new JSONParser().parse(avds.toString().replace('\'', '"'),
				new ContainerFactory()
				{
					// The container factory makes parsed objects and arrays come back as HashMap
					// and ArrayList, matching the cast on the return value.
					@Override
					public Map createObjectContainer()
					{
						return new HashMap<String, Object>();
					}

					@Override
					public List creatArrayContainer()
					{
						return new ArrayList<Object>();
					}
				});
		}
		catch (ParseException e)
		{
			// On a parse failure the tool's output is surfaced as error 1002, trimmed to start at
			// the last "Exception:" when present.
			if (output != null)
			{
				int lastIndexOf = output.lastIndexOf("Exception:"); //$NON-NLS-1$
				String msg = output;
				if (lastIndexOf > -1)
				{
					msg = output.substring(lastIndexOf);
				}

				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", 1002, msg, e)); //$NON-NLS-1$
			}

			IdeLog.logError(MobilePlugin.getDefault(), output, e);
		}
		catch (Exception e)
		{
			// Any other failure is only logged, and an empty list is returned.
			IdeLog.logError(MobilePlugin.getDefault(),
				"Could not locate 'android' batch-file under " + androidBatchFile.getAbsolutePath(), e); //$NON-NLS-1$
		}
		return Collections.emptyList();
	}

	/**
	 * Produces a JSON string from the given picure of the AVD state
	 * 
	 * @param id
	 * @param name
	 * @param apiLevel
	 * @param skins
	 * @param ABIs
	 * @return
	 */
	private static String avdAsJSON(String id, String name, String apiLevel, String[] skins, String[] ABIs)
	{
		// A missing skins or ABIs value is stored as null.
		Map<String, Object> avdMap = new HashMap<String, Object>(5);
		avdMap.put("id", id); //$NON-NLS-1$
		avdMap.put("name", name); //$NON-NLS-1$
		avdMap.put("apiLevel", apiLevel); //$NON-NLS-1$
		avdMap.put("skins", skins); //$NON-NLS-1$
		avdMap.put("ABIs", ABIs); //$NON-NLS-1$
		return JSON.toString(avdMap);
	}

	/**
	 * loadProvisioningProfile
	 * 
	 * @param project
	 * @param filePath
	 * @return
	 */
	public ProvisioningProfile loadProvisioningProfile(IProject project, IPath filePath)
	{
		// output starts as "" so the parse error message always has content.
		String output = ""; //$NON-NLS-1$
		IPath path = null;
		try
		{
			// path may still be null in the IllegalStateException message if the SDK lookup failed
			// first.
			path = getTitaniumMobileSDK(project).getPath().append(IPHONE_PROVISIONER_PY);
			// Added quotes, in case there are spaces in file name/paths
			String argument = MessageFormat.format("\"{0}\"", filePath.toOSString()); //$NON-NLS-1$
			output = TitaniumSDKTools.output(getEnv(), path.toOSString(), argument);
			// When the parse result is null, the failure is logged and null is returned. All
			// caught exceptions also give null.
			Map<String, Object> profile = (Map<String, Object>) JSON.parse(output);
			if (profile == null)
			{
				IdeLog.logError(MobilePlugin.getDefault(), MessageFormat.format(
					"Unable to parse the output generated from running the script ''{0}'' with file path ''{1}'': {2}", //$NON-NLS-1$
					path.toOSString(), filePath, output));
				return null;
			}
			String appid = (String) profile.get("appid"); //$NON-NLS-1$
			String name = (String) profile.get("name"); //$NON-NLS-1$
			String uuid = (String) profile.get("uuid"); //$NON-NLS-1$
			ProvisioningProfile.ProvisioningProfileType profileType = ProvisioningProfile.ProvisioningProfileType
				.fromString((String) profile.get("type")); //$NON-NLS-1$
			return new ProvisioningProfile(appid, name, uuid, filePath.toOSString(), profileType);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		catch (IOException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		catch (IllegalStateException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), MessageFormat.format(
				"Unable to parse provisioning profile \"{0}\" with content\n{1}\nUsing script {2}", filePath, output, //$NON-NLS-1$
				path == null ? "null" : path.toOSString()), e); //$NON-NLS-1$
		}
		return null;
	}

	protected Map<String, String> getEnv()
	{
		// When DEVELOPER_DIR is unknown, the iOS SDK locator is refreshed once before giving up.
		// The result is null if it is still unknown.
		IPath developerDir = IOSSDKLocator.getInstance().getDeveloperDir();
		if (developerDir == null)
		{
			getSDKManager().update(IOSSDKLocator.class);
			developerDir = IOSSDKLocator.getInstance().getDeveloperDir();
		}
		Map<String, String> env = null;
		if (developerDir != null)
		{
			env = CollectionsUtil.newMap("DEVELOPER_DIR", developerDir.toOSString()); //$NON-NLS-1$
		}
		return env;
	}

	protected SDKManager getSDKManager()
	{
		return TitaniumCorePlugin.getDefault().getSDKManager();
	}

	/**
	 * getTitaniumMobileSDK
	 * 
	 * @param project
	 * @return
	 * @throws CoreException
	 */
	protected SDKEntity getTitaniumMobileSDK(IProject project) throws CoreException
	{
		// Without a project, the latest installed mobile SDK is used.
		return (project == null) ? TitaniumMobileSDKLocator.getInstance().getLatestVersion()
			: TitaniumMobileSDKTools.getProjectSDK(project);
	}

	/* (non-Javadoc)
	 * @see com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler#run(org.eclipse.core.resources.IProject, com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployTarget, java.lang.String, com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.LaunchType, com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType, com.solroro.titanium.core.launching.LogLevel, org.eclipse.debug.core.ILaunchConfiguration, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus run(IProject project, DeployTarget deployTarget, String mode, LaunchType launchType, DeployType deployType, LogLevel logLevel,
			ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		// iOS launches report failure only by throwing. Unhandled targets or launch types return
		// OK without doing anything.
		switch (deployTarget)
		{
			case MOBILE_WEB:
				return runForMobileWeb(project, deployType, monitor);
			case IPHONE:
			case IPAD:
			case IOS:
			{
				switch (launchType)
				{
					case SIMULATOR:
						runIOSSimulator(project, mode, deployType, logLevel, configuration, launch, monitor);
						return Status.OK_STATUS;
					case DEVICE:
						runOnIOSDevice(project, mode, deployType, logLevel, configuration, launch, monitor);
						return Status.OK_STATUS;
				}
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * runForMobileWeb
	 * 
	 * @param project
	 * @param deployType
	 * @param monitor
	 * @throws CoreException
	 */
	private IStatus runForMobileWeb(IProject project, DeployType deployType, IProgressMonitor monitor) throws CoreException
	{
		IPythonScriptInterpreter scriptExecuter = TitaniumCorePlugin.getPythonScriptExecuter();
		// The deploy type's string form is passed to the generator as its mode.
		return TitaniumProcessUtil.runInBackground(
			scriptExecuter.getPythonPath().toOSString(), project.getLocation(),
			MobileWebSDKTools.getMobileWebGeneratorToolPath(project).toOSString(), project.getLocation().toOSString(),
			deployType.toString());
	}

	/**
	 * runOnIOSDevice
	 * 
	 * @param project
	 * @param mode
	 * @param development
	 * @param trace
	 * @param configuration
	 * @param launch
	 * @param monitor
	 * @throws CoreException
	 */
	protected void runOnIOSDevice(IProject project, String mode, DeployType development, LogLevel trace,
			ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		SubMonitor subMonitor = SubMonitor.convert(monitor, -1);

		// Device launches support debug mode only and fail with code 400 otherwise.
		if (!ILaunchManager.DEBUG_MODE.equals(mode))
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, "Only debug mode is supported", null)); //$NON-NLS-1$
		}

		// abort launch if debugger has been turned off
		if (TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			// Code 500 with an empty message aborts the launch when the debugger is turned off.
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
				500, "", null)); //$NON-NLS-1$
		}

		// Grab our debug on device manager
        final IDebugOnDeviceManager ddManager = TitaniumCorePlugin.getDefault().getDebugOnDeviceManager();

        // create the debug process but do not link to the process proxy since we'll be connected later
        JSDebugProcess debugProcess = new JSDebugProcess(launch, project.getName(), null);

        // install the app first. We only want to attempt the connection if the
		// application got installed correctly.
		IProcess appInstallProcess = installOnDevice(project, DeployTarget.IOS, configuration, mode, launch, subMonitor);

		// A null process means the install was not started, for example for a non-iOS target, and
		// the launch is aborted.
		if (appInstallProcess == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, //$NON-NLS-1$
					Messages.LegacyTitaniumSDKCommandsHandler_iosAppInstallFailed, null));
		}

        // create our installer stream listener
        IStreamListener installerStreamListener = new IOSInstallAppStreamListener(launch, ddManager);

        // connect our listener to the installer's stream
        appInstallProcess.getStreamsProxy().getOutputStreamMonitor().addListener(installerStreamListener);

		// wait until the app has finished installing
		while (!appInstallProcess.isTerminated())
		{
			// Canceling while the installer is still running returns at once. The installer
			// process is not stopped here.
			if (monitor.isCanceled())
			{
				// if we've been asked to cancel this launch, just stop and return
				return;
			}

			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException ignore)
			{
			}
		}

		// check to make sure we didn't get a non-zero exit code from the
		// installer.
		if (appInstallProcess.getExitValue() != 0)
		{
			// exit value is non-zero, lets check to see if the launch was
			// terminated. It's possible the user canceled the launch from the
			// install wizard.
			if (launch.isTerminated())
			{
				// it was canceled most likely so we'll just return. The UI
				// should handle terminating the launcher.
				monitor.done();
				// A non-zero exit on a terminated launch is treated as a cancel from the install
				// wizard. Otherwise the exit code is raised as a ProcessStatus.
				return;
			}
			else
			{
				throw new CoreException(new ProcessStatus(appInstallProcess.getExitValue(), null, null));
			}
		}

		// The app has installed okay, but if this was canceled we should return
		if (monitor.isCanceled() || !StringUtil.isEmpty(launch.getAttribute("com.solroro.titanium.mobile.ui.wizard.canceled"))) //$NON-NLS-1$
		{
			throw new CoreException(Status.CANCEL_STATUS);
		}

		/*
		 * Ok now we're going to prepare the debugger. This will be pretty much functionally identical to what we already
		 * do for the iOS simulator, but we're going to just call it again so it's a little different.
		 */
		// run this to make sure we initialize the source locator with any
		// extensions a user may have installed
		JSLaunchConfigurationHelper.initializeLaunchAttributes(configuration, launch);

		// ask a helper to get the next open socket port
		ServerSocket listenSocket = null;
		int port = DebugUtil.getDebuggerPort();
		try
		{
			// initialize our listen socket
			listenSocket = DebugUtil.allocateServerSocket(port);

			// a helper so that we don't set this to a timeout if the user is in debugging mode
			if (!Boolean.TRUE.toString().equals(Platform.getDebugOption("com.aptana.debug.core/debugger_debug"))) { //$NON-NLS-1$
				// The 150 s accept timeout is skipped when the debugger_debug option is "true", so
				// the debugger itself can be debugged without timing out.
				listenSocket.setSoTimeout(150000); // 150 sec, 2.5min
			}
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
				Messages.LegacyTitaniumSDKCommandsHandler_socketAllocationError, e));
		}

		// get a host address
		InetAddress[] localAddresses = SocketUtil.getLocalAddresses();
		// At least one local address is required, otherwise the launch fails.
		if (localAddresses.length == 0)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
				Messages.IOSSimulatorLaunchConfigurationDelegate_LocalAddress_Error));
		}

		// ok, we've got our listene socket prepared. It's time to launch the
		// our emulator wrapper.

		// now we need the ios sdk
		SDKEntity sdkEntity = getConfiguredIOSSDK(configuration);

		// We need access to our tiapp.
		TitaniumProject tiProject = new TitaniumProject(project);

		// send the tracking event for our launch
		MobileUsageUtil
			.sendLaunchEvent(sdkEntity.getVersion(), "iOS", tiProject, LaunchType.DEVICE, true); //$NON-NLS-1$

        // The launch may have been terminated while the earlier steps ran. In that case the
        // debugger wait is skipped.
        if (launch.isTerminated())
        {
            IOSCommandsHelper.closeServerSocket(listenSocket);
            return;
        }
        
		// Have our debug on device manager notify our debug on device listeners
		// that we're set to begin debugging and are waiting for the app to be
		// connected.
		subMonitor.beginTask(Messages.IOSDeviceLaunchConfigurationDelegate_Task_WaitingForApp, -1);
		// Listeners are told the IDE is now waiting for the app to connect.
		ddManager.fireEvent(launch, IDebugOnDeviceListener.DebugOnDeviceStep.WAITING_FOR_APP);

		// gather the information required to connect up the debugger.
		String debugConfig = configuration.getAttribute("debug_config", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String[] debugConfigArray = debugConfig.split(":"); //$NON-NLS-1$
		// debug_config is split on ':' and only the third field is passed to discovery. For
		// example "a:b:c" gives "c"; with fewer than three fields an empty string is passed.
		TitaniumDebuggerDiscovery dd = new TitaniumDebuggerDiscovery((debugConfigArray.length > 2) ? debugConfigArray[2]
			: ""); //$NON-NLS-1$

		Map<String, InetSocketAddress> discovered;
		do
		{
			discovered = dd.discoverSync();
			if (discovered.isEmpty())
			{
				// Wait for our application to connect.
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		// Polls every 500 ms until an app is discovered, the monitor is canceled, or the launch
		// carries a non-empty wizard-canceled attribute.
		while (discovered.isEmpty() && !monitor.isCanceled()
				&& StringUtil.isEmpty(launch.getAttribute("com.solroro.titanium.mobile.ui.wizard.canceled"))); //$NON-NLS-1$

		// Stop the discovery since we have a state.
		dd.stop();

		// Check again to see if this was canceled
		if (monitor.isCanceled() || !StringUtil.isEmpty(launch.getAttribute("com.solroro.titanium.mobile.ui.wizard.canceled"))) //$NON-NLS-1$
		{
			IOSCommandsHelper.closeServerSocket(listenSocket);
			return;
		}

		// Tell the app that it should connect to us.
		dd.sendConnect(discovered.keySet().iterator().next(), listenSocket.getLocalPort());

		// wait for the socket connection to be established
		try
		{
			// Blocks until the app connects or the 150 s timeout expires. A timeout arrives as an
			// IOException and is handled below.
			Socket socket = listenSocket.accept();

			subMonitor.beginTask(Messages.IOSSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message, -1);

			// construct our mapper
			TitaniumAppURIMapper uriMapper = new TitaniumAppURIMapper(project, new IPath[] {
					Path.fromPortableString("Resources/iphone"), Path.fromPortableString("Resources") }); //$NON-NLS-1$ //$NON-NLS-2$

			subMonitor.beginTask(Messages.IOSSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message, -1);

			// finally create our debug target
			try
			{
				// The last argument true is passed as a literal here, where the simulator path
				// passes its debug flag.
				new JSDebugTarget(launch, Messages.IOSSimulatorLaunchConfigurationDelegate_DebugTarget_Label, debugProcess,
					uriMapper, DebugConnection.createConnection(socket, new ProtocolLogger("iosdebugger", "com.solroro.titanium.mobile")), //$NON-NLS-1$ //$NON-NLS-2$
					true);

				// fire an event to tell the outside world that we're connected
				// and debugging
				ddManager.fireEvent(launch, IDebugOnDeviceListener.DebugOnDeviceStep.DEBUGGER_CONNECTED);
			}
			catch (CoreException e)
			{
				// If the debug target cannot be created, the accepted socket is closed here
				// because nothing else owns it yet.
				try
				{
					socket.close();
				}
				catch (IOException ignore)
				{
				}

				throw e;
			}
		}
		catch (IOException e)
		{
			// if we've been asked to be canceled or we've closed the socket,
			// don't throw a CoreException because it would show an ERROR popup
			// to the user, just return.
			if (!monitor.isCanceled() && !listenSocket.isClosed())
			{
				// Errors are raised only for real failures. A cancel or an already closed listen
				// socket returns quietly, so no error popup is shown.
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
					Messages.IOSSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error, e));
			}
		}
		finally
		{
			// make sure we close the socket
			if (listenSocket != null)
			{
				// The listen socket is closed on every exit through this try block. The accepted
				// socket stays open for the debug connection.
				try
				{
					listenSocket.close();
				}
				catch (IOException e)
				{
				}
			}

			subMonitor.done();
		}
	}

	/**
	 * runIOSSimulator
	 * 
	 * @param project
	 * @param mode
	 * @param development
	 * @param trace
	 * @param configuration
	 * @param launch
	 * @param monitor
	 * @throws CoreException
	 */
	private void runIOSSimulator(IProject project, String mode, DeployType development, LogLevel trace,
			ILaunchConfiguration configuration, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		monitor
			.beginTask(Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulator_Message, IProgressMonitor.UNKNOWN);
		// Simulator launches run in both run and debug modes. The socket and debugger setup below
		// happen only in debug mode.
		boolean debug = ILaunchManager.DEBUG_MODE.equals(mode);
		if (debug && TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			// abort launch if debugger has been turned off
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 500, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Initialize debugger
		ServerSocket listenSocket = null;
		String debuggerHostPort = null;
		if (debug)
		{
			// run this to make sure we initialize the source locator with any extensions a user may have installed
			JSLaunchConfigurationHelper.initializeLaunchAttributes(configuration, launch);

			// ask a helper to get the next open socket port
			int port = DebugUtil.getDebuggerPort();

			// initialize our listen socket
			try
			{
				// The 5 minute timeout leaves time to debug app startup code. It is skipped when
				// the debugger_debug option is "true".
				listenSocket = DebugUtil.allocateServerSocket(port);

				// Allocate a timeout of 5 min. This allows the user to debug their startup code
				if (!"true".equals(Platform.getDebugOption("com.aptana.debug.core/debugger_debug"))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					listenSocket.setSoTimeout(300000); // 5 minutes
				}
			}
			catch (IOException e)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.IOSSimulatorLaunchConfigurationDelegate_SocketAllocation_Error, e));
			}

			// get a host address
			InetAddress[] localAddresses = SocketUtil.getLocalAddresses();
			if (localAddresses.length == 0)
			{
				IOSCommandsHelper.closeServerSocket(listenSocket);
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.IOSSimulatorLaunchConfigurationDelegate_LocalAddress_Error));
			}
			debuggerHostPort = MessageFormat.format("{0}:{1}", localAddresses[0].getHostAddress(), //$NON-NLS-1$
				Integer.toString(listenSocket.getLocalPort()));
		}

		// kill any instances of iphonesimulator if it is running already
		killIOSSimulator();

		// We need access to our tiapp.
		TitaniumProject tiProject = new TitaniumProject(project);

		// now we need the ios sdk
		SDKEntity iosSDK;
		try
		{
			iosSDK = getConfiguredIOSSDK(configuration);
		}
		catch (CoreException e)
		{
			IOSCommandsHelper.closeServerSocket(listenSocket);
			throw e;
		}
		// We need to get most of our launch data
		String iosSDKVersion = iosSDK.getVersion();
		String appName = tiProject.getAppName();
		String appID = tiProject.getAppID();
		String simDevice = getIOSSimulatorDevice(configuration);
		String targetDevice = getIOSTargetDevice(tiProject);

		// make sure we send our tracking event for our launch
		MobileUsageUtil.sendLaunchEvent(iosSDKVersion, targetDevice, tiProject, LaunchType.SIMULATOR, debug);

		// Now we're ready to run
		List<String> args = CollectionsUtil.newList(IOSSDKTools.getIPhoneEmulatorToolPath(project).toOSString(),
			"simulator", iosSDKVersion, project.getLocation().toOSString(), appID, appName, //$NON-NLS-1$
			targetDevice, simDevice);
		// The debugger host:port is added only in debug mode, as the last argument after the
		// simulator device.
		if (debug)
		{
			args.add(debuggerHostPort);
		}
		Process osProcess = null;
		try
		{
			osProcess = TitaniumProcessUtil.run(getPythonPath().toOSString(), null, getEnv(),
				args.toArray(new String[args.size()]));
		}
		catch (IOException e)
		{
			// A launch failure closes the listen socket; during cancel it returns quietly.
			IOSCommandsHelper.closeServerSocket(listenSocket);
			if (!monitor.isCanceled())
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.IOSSimulatorLaunchConfigurationDelegate_LaunchingSimulatorFailed_Error, e));
			}
			return;
		}

		try
		{
			// The python script does not end the simulator, so the listener below kills it when
			// this process terminates.
			final IProcess process = DebugPlugin.newProcess(launch, osProcess,
				Messages.IOSSimulatorLaunchConfigurationDelegate_SimulatorProcess_Label);
			// When the proces ends we should kill the iphone simulator, our python script doesn't kill it
			// so we have to do it here
			DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener()
			{

				@Override
				public void handleDebugEvents(DebugEvent[] events)
				{
					for (DebugEvent event : events)
					{
						// Each listener removes itself after the first TERMINATE of this process,
						// so it fires at most once per launch.
						if (event.getKind() == DebugEvent.TERMINATE && event.getSource().equals(process))
						{
							killIOSSimulator();
							DebugPlugin.getDefault().removeDebugEventListener(this);
						}
					}
				}

			});

			// Closing the listen socket when the simulator process ends unblocks a pending
			// accept(); the resulting IOException is then recognised below by isClosed() and
			// swallowed instead of raising an error.
			if (debug)
			{
				// Make sure we close the socket if the application terminates
				final ServerSocket closeOnTerminateSocket = listenSocket;
				DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener()
				{

					@Override
					public void handleDebugEvents(DebugEvent[] events)
					{
						for (DebugEvent event : events)
						{
							if (event.getKind() == DebugEvent.TERMINATE && event.getSource().equals(process))
							{
								if (closeOnTerminateSocket != null)
								{
									try
									{
										closeOnTerminateSocket.close();
									}
									catch (IOException e)
									{
									}
								}
								DebugPlugin.getDefault().removeDebugEventListener(this);
							}
						}
					}

				});

				// construct our mapper
				TitaniumAppURIMapper uriMapper = new TitaniumAppURIMapper(project, new IPath[] {
						Path.fromPortableString("Resources/iphone"), Path.fromPortableString("Resources") }); //$NON-NLS-1$ //$NON-NLS-2$

				// Blocks for up to the 5 minute timeout until the app connects back.
				monitor.subTask(Messages.IOSSimulatorLaunchConfigurationDelegate_WaitingDebugger_Message);

				// wait for the socket connection to be established
				Socket socket = listenSocket.accept();

				monitor.subTask(Messages.IOSSimulatorLaunchConfigurationDelegate_InitializingDebugger_Message);

				// finally create our debug target
				try
				{
					JSDebugProcess debugProcess = new JSDebugProcess(launch, project.getName(), null);
					new JSDebugTarget(launch, Messages.IOSSimulatorLaunchConfigurationDelegate_DebugTarget_Label, debugProcess,
						uriMapper, DebugConnection.createConnection(socket,
								new ProtocolLogger("iosdebugger", "com.solroro.titanium.mobile")), debug); //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (CoreException e)
				{
					try
					{
						socket.close();
					}
					catch (IOException ignore)
					{
					}

					throw e;
				}
			}
		}
		catch (IOException e)
		{
			// Reached when the debugger connection fails or the socket was closed on termination.
			// The simulator process is destroyed either way; the error is raised only if neither
			// cancel nor socket closing caused it.
			if (osProcess != null)
			{
				osProcess.destroy();
				osProcess = null;
			}

			// if we've been asked to be canceled or we've closed the socket,
			// don't throw a CoreException because it would show an ERROR popup
			// to the user, just return.
			if (!monitor.isCanceled() && !listenSocket.isClosed())
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.IOSSimulatorLaunchConfigurationDelegate_DebuggerConnectionFailed_Error, e));
			}
		}
		finally
		{
			// make sure we close the socket
			if (listenSocket != null)
			{
				try
				{
					listenSocket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * getIOSSimulatorDevice
	 * 
	 * @param configuration
	 * @throws CoreException
	 */
	protected String getIOSSimulatorDevice(ILaunchConfiguration configuration) throws CoreException
	{
		String simDevice = null;
		// retina_display overrides sim_device. Otherwise sim_device is lowercased, defaulting to
		// "iphone".
		if (configuration.getAttribute("retina_display", false)) //$NON-NLS-1$
		{
			simDevice = "retina"; //$NON-NLS-1$
		}
		else
		{
			simDevice = String.valueOf(configuration.getAttribute("sim_device", "iPhone")) //$NON-NLS-1$ //$NON-NLS-2$
				.toLowerCase();
		}
		return simDevice;
	}

	/**
	 * killIOSSimulator
	 */
	protected void killIOSSimulator()
	{
		// Try to kill any running instance of the simulator and its helpers
		IdeLog.logInfo(MobilePlugin.getDefault(),
			"iPhone Simulator: " + ProcessUtil.outputForCommand("/usr/bin/killall", null, "-2", "iPhone Simulator"), //$NON-NLS-1$
			"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
		// killall -2 sends SIGINT by process name. Its output is logged under the debug option.
		IdeLog.logInfo(MobilePlugin.getDefault(),
			"Killing iphonesim: " + ProcessUtil.outputForCommand("/usr/bin/killall", null, "-2", "iphonesim"), //$NON-NLS-1$
			"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
		IdeLog.logInfo(MobilePlugin.getDefault(),
			"Killing ios-sim: " + ProcessUtil.outputForCommand("/usr/bin/killall", null, "-2", "ios-sim"), //$NON-NLS-1$
			"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
	}

	/**
	 * installOnDevice
	 * 
	 * @param project
	 *            project that contains iOS build artifacts to be packaged and installed
	 * @param deployTarget
	 *            target deploy, {@link DeployTarget}
	 * @param configuration
	 *            launch configuration that contains the data needed to configured the package and install process
	 * @param mode
	 *            typically 'debug' or 'run', currently 'debug' only is supported
	 * @param monitor
	 *            progress monitor to gauge the progress of the {@link IProcess} from this method, must be non-null
	 * @return running process launched from the packaging and installation of the iOS application
	 * @throws CoreException
	 */
	public IProcess installOnDevice(IProject project, DeployTarget deployTarget, ILaunchConfiguration configuration,
			String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		// Only iPhone, iPad and iOS targets are installed. Others return null.
		switch (deployTarget)
		{
			case IPHONE:
			case IPAD:
			case IOS:
				return installOnIOSDevice(project, configuration, mode, launch, monitor);
		}
		return null;
	}

	/**
	 * installOnIOSDevice
	 * 
	 * @param project
	 *            project that contains iOS build artifacts to be packaged and installed
	 * @param configuration
	 *            launch configuration that contains the data needed to configured the package and install process
	 * @param mode
	 *            typically 'debug' or 'run', currently 'debug' only is supported
	 * @param monitor
	 *            progress monitor to gauge the progress of the {@link IProcess} from this method, must be non-null
	 * @return running process launched from the packaging and installation of the iOS application
	 * @throws CoreException
	 */
	private IProcess installOnIOSDevice(IProject project, ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException
	{
		boolean debug = ILaunchManager.DEBUG_MODE.equals(mode);
		if (debug && TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff())
		{
			// abort launch if debugger has been turned off
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 500, "", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}

		SDKEntity projectSDK = TitaniumMobileSDKTools.getProjectSDK(project);
		// Device debugging needs a project SDK of at least 3.0.0. When the project SDK is unknown,
		// this check is skipped.
		if (debug && (projectSDK != null)
				&& (VersionUtil.compareVersions(projectSDK.getVersion(), MINIMUM_DEVICE_DEBUG_SDK) < 0))
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", 400, MessageFormat.format( //$NON-NLS-1$
				Messages.IOSInstallerLaunchConfigurationDelegate_ERR_NotMatchMininumSDK, MINIMUM_DEVICE_DEBUG_SDK), null));
		}

		SDKEntity sdkEntity = getConfiguredIOSSDK(configuration);

		// retrieve the user defined configuration
		String certName = configuration.getAttribute("certificate", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String appid = configuration.getAttribute("appid", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String uuid = configuration.getAttribute("uuid", ""); //$NON-NLS-1$ //$NON-NLS-2$

		String keychain = configuration.getAttribute("keychain", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String debugConfig = configuration.getAttribute("debug_config", ""); //$NON-NLS-1$ //$NON-NLS-2$

		TitaniumProject tiProject = new TitaniumProject(project);

		if (monitor.isCanceled())
		{
			throw new CoreException(Status.CANCEL_STATUS);
		}

		// Send the tracking info of our launch
		String targetDevice = getIOSTargetDevice(tiProject);
		// The install event is sent before the installer starts, so it is recorded even if the
		// start fails.
		MobileUsageUtil.sendInstallEvent(sdkEntity.getVersion(), targetDevice, certName, appid, tiProject.getAppName(),
			tiProject.getGUID());

		try
		{
			// Argument order: tool, "install", iOS SDK version, project location, app id, app
			// name, uuid, certificate, target device, then optional keychain and debug config.
			List<String> arguments = CollectionsUtil.newList(IOSSDKTools.getIPhoneEmulatorToolPath(project).toOSString(),
				"install", sdkEntity.getVersion(), project.getLocation().toOSString(), appid, tiProject.getAppName(), //$NON-NLS-1$
				uuid, certName, targetDevice);
			if (IOSConfigurationHelper.isKeyChainAvailable(project) && !StringUtil.isEmpty(keychain))
			{
				arguments.add(keychain);
			}
			else if (debug)
			{
				// In debug mode an empty keychain argument is added when no keychain is used, so
				// that debug_config always lands in the same position for the install script.
				arguments.add(""); //$NON-NLS-1$
			}
			// The debug configuration string is passed through unchanged as the last argument, and
			// only in debug mode.
			if (debug)
			{
				arguments.add(debugConfig);
			}
			Process osProcess = TitaniumSDKTools.run(getEnv(),
				arguments.toArray(new String[arguments.size()]));
			// The installer is registered with the launch, so its output and termination show up
			// in the debug UI.
			IProcess process = DebugPlugin.newProcess(launch, osProcess,
				Messages.IOSInstallerLaunchConfigurationDelegate_LaunchProcess_Label);
			return process;
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.core", //$NON-NLS-1$
				Messages.IOSInstallerLaunchConfigurationDelegate_InstallerLaunchFailed_Error, e));
		}
	}

	/**
	 * getIOSTargetDevice Takes the TitaniumProject and determines the name of the target device family <br/>
	 * <ul>
	 * <li><b>iphone</b> -- returns <code>"iphone"</code></li>
	 * <li><b>ipad</b> -- returns <code>"ipad"</code></li>
	 * <li><b>universal</b> -- returns <code>"universal"</code></li>
	 * </ul>
	 * 
	 * @param tiProject
	 *            Titanium project instance
	 * @return device family name
	 */
	protected String getIOSTargetDevice(TitaniumProject tiProject)
	{
		String targetDevice = tiProject.getDeviceFamily().toLowerCase();
		// A universal deploy target overrides the device family. An empty result becomes
		// "unknown".
		if (tiProject.isUniversalDeployTarget())
		{
			targetDevice = "universal"; //$NON-NLS-1$
		}
		if (StringUtil.isEmpty(targetDevice))
			targetDevice = "unknown"; //$NON-NLS-1$

		return targetDevice;
	}
}
