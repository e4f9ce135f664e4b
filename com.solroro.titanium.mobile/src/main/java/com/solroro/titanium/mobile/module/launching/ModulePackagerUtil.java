package com.solroro.titanium.mobile.module.launching;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.tiapp.TiModuleElement;
import com.solroro.titanium.core.tiapp.TiModulesLoader;
import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.io.efs.EFSUtils;
import com.aptana.core.io.efs.IOverwriteHandler;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.ResourceUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.core.util.ZipUtil;
import com.aptana.ide.core.io.LockUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Processes (and extracts if needed) a Titanium zipped module(s)
 * 
 */
public class ModulePackagerUtil
{

	/**
	 * Passed to LockUtils.waitForLockRelease before the zip is deleted; if the lock is still held
	 * after it, the zip stays on disk and only an error is logged.
	 */
	private static final long WAIT_FOR_LOCK_TIMEOUT = 3000;

	/**
	 * Processes a module file. If desired the module can be unzipped and the
	 * tiapp.xml file can be changed according to the module.<br>
	 * The behavior depends on the path of the module file and its location
	 * within the Eclipse file system. There can be 3 scenarios:<br>
	 * <ol>
	 * <li><code>zippedModulePath</code> is within a workspace project and
	 * <code>destPath</code> (i.e., to) is within that project</li>
	 * <li><code>zippedModulePath</code> is not within a workspace project and
	 * <code>destPath</code> is not within a workspace project</li>
	 * <li><code>zippedModulePath</code> is not within a workspace project and
	 * <code>destPath</code> is within a (different or not) workspace project</li>
	 * </ol>
	 * Please note how the path is handled in each scenario:<br>
	 * <ol>
	 * <li>If the it is to be unzipped the module is processed in the same
	 * directory where the zipped module is located and the module can be
	 * refreshed (if a project is provided) in order to fire resource changes
	 * events.</li>
	 * <li>If it is to be unzipped the module is processed in the same directory
	 * where the zipped module is located.</li>
	 * </ol>
	 * 
	 * @param project
	 *            - The project in which the zipped module is located
	 * @param zippedModulePath
	 *            - The path of the module to be processed
	 * @param destPath
	 *            - The path where the processed modules must be located (after
	 *            processing)
	 * @param shouldUnzip
	 *            - If the module should be unzipped
	 * @param updateTiapp
	 *            - If project has to be null, this parameter is ignored
	 * @param monitor
	 *            - Progress monitor
	 * @return The status resulting from processing the module
	 * @throws CoreException
	 * @throws IOException
	 */
	public static IStatus processModule(IProject project, IPath zippedModulePath, IPath destPath, boolean shouldUnzip,
			boolean updateTiapp, IOverwriteHandler overwriteHandler, IProgressMonitor monitor)
			throws CoreException, IOException
	{
		// Ten ticks in all: 5 for extraction, 3 for copying, 1 for deleting the zip and 1 for the
		// project refresh.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 10);
		// A null project is allowed, but an inaccessible one throws instead of returning an error
		// status.
		if (project != null && !ResourceUtil.isAccessible(project))
		{
			throw new IllegalStateException(MessageFormat.format(Messages.ModulePackagerUtil_errorProcessingModule,
					zippedModulePath.toOSString(), project.getName()));
		}
		File targetZip = zippedModulePath.toFile();

		// The zip is moved only when its folder differs from destPath; from here on targetZip
		// names the file inside destPath.
		if (!zippedModulePath.removeLastSegments(1).equals(destPath))
		{
			IFileStore src = EFS.getLocalFileSystem().fromLocalFile(targetZip);
			targetZip = destPath.append(zippedModulePath.lastSegment()).toFile();
			IFileStore store = EFS.getStore(targetZip.toURI());
			// Without a handler an existing file is replaced silently; with one, a plain move is
			// tried first and the handler decides after it fails.
			if (overwriteHandler == null)
			{
				src.move(store, EFS.OVERWRITE, new NullProgressMonitor());
			}
			else
			{
				try
				{
					src.move(store, EFS.NONE, new NullProgressMonitor());
				}
				catch (CoreException ce)
				{
					if (overwriteHandler.shouldOverwrite(ce))
					{
						src.move(store, EFS.OVERWRITE, new NullProgressMonitor());
					}
					else
					{
						IdeLog.logInfo(MobilePlugin.getDefault(), "Aborting the module moving", ce, //$NON-NLS-1$
								"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
						// Declining the overwrite cancels before anything is extracted, leaving
						// the zip at its source.
						return Status.CANCEL_STATUS;
					}
				}

			}
		}

		try
		{
			if (shouldUnzip)
			{
				// extract into a temporary directory
				File tempDir = new File(System.getProperty("java.io.tmpdir"), "module" + System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$
				tempDir.mkdir();
				IStatus status = ZipUtil.extract(targetZip, tempDir, true, subMonitor.newChild(5));

				if (status.isOK())
				{
					Map<String, ITiModule> newModules = null;
					// Modules are read from the temporary folder, not the destination, so only the
					// modules in this zip are attached; this must happen before that folder is
					// deleted.
					if (updateTiapp)
					{
						// load the newly extracted module(s) from the temp
						// folder
						TiModulesLoader modulesLoader = new TiModulesLoader(Path.fromOSString(tempDir
								.getAbsolutePath()));
						newModules = modulesLoader.getModules();
					}
					// copy the extracted files next to the zip file
					IFileStore source;
					IFileStore destination;
					File targetLocation = targetZip.getParentFile();
					source = EFSUtils.fromLocalFile(tempDir);
					destination = EFSUtils.fromLocalFile(targetLocation);
					SubMonitor copyMonitor = SubMonitor.convert(subMonitor.newChild(3), -1);
					copyMonitor.setTaskName(MessageFormat.format(
							Messages.ModulePackagerUtil_copyingModuleFiles, targetLocation
									.getAbsolutePath()));

					// On an abort the temporary files and the zip are still removed below, and
					// newModules is cleared so tiapp.xml is left alone.
					boolean aborted = false;
					if (overwriteHandler == null)
					{
						source.copy(destination, EFS.OVERWRITE, copyMonitor);
					}
					else
					{
						try
						{
							source.copy(destination, EFS.NONE, copyMonitor);
						}
						catch (CoreException ce)
						{
							if (overwriteHandler.shouldOverwrite(ce))
							{
								source.copy(destination, EFS.OVERWRITE, copyMonitor);
							}
							else
							{
								aborted = true;
								IdeLog.logInfo(MobilePlugin.getDefault(), "Aborting the module extraction", ce, //$NON-NLS-1$
										"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
								newModules = null;
							}
						}
					}

					// A failed cleanup of the temporary folder is only logged and does not change
					// the result.
					try
					{
						source.delete(EFS.NONE, copyMonitor);
					}
					catch (CoreException ce)
					{
						IdeLog.logInfo(MobilePlugin.getDefault(), "A problem while deleting temporary resources", ce, //$NON-NLS-1$
								"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
					}

					IStatus fileLockStatus = LockUtils.waitForLockRelease(targetZip.getAbsolutePath(),
							WAIT_FOR_LOCK_TIMEOUT);
					if (fileLockStatus.isOK())
					{
						IFileStore store = EFS.getStore(targetZip.toURI());
						store.delete(EFS.NONE, subMonitor.newChild(1));
						if (project != null)
						{
							// The refresh lets the workspace see the extracted files and the
							// removal of the zip.
							project.refreshLocal(IResource.DEPTH_INFINITE, subMonitor.newChild(1));
						}
					}
					else if (project != null)
					{
						IdeLog.logError(MobilePlugin.getDefault(),
								MessageFormat.format("Could not delete the zipped module file from the ''{0}'' project", //$NON-NLS-1$
										project.getName()));
					}
					else
					{
						IdeLog.logError(MobilePlugin.getDefault(),
								MessageFormat.format("Could not delete the zipped module file ''{0}''", //$NON-NLS-1$
										targetZip.getAbsolutePath()));
					}

					if (aborted)
					{
						return Status.CANCEL_STATUS;
					}

					// tiapp.xml changes only when updateTiapp was set, the copy was not aborted
					// and a project exists.
					if (newModules != null && project != null)
					{
						return attachModules(newModules, project);
					}
				}
				else
				{
					try
					{
						EFSUtils.fromLocalFile(tempDir).delete(EFS.NONE, new NullProgressMonitor());
					}
					catch (CoreException ce)
					{
						IdeLog.logInfo(MobilePlugin.getDefault(), "A problem while deleting temporary resources", ce, //$NON-NLS-1$
								"com.solroro.titanium.mobile/debug"); //$NON-NLS-1$
					}
					return status;
				}
			}
		}
		finally
		{
			// Runs on every path, including exceptions and the early returns above.
			subMonitor.done();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Attach a single module to the project's tiapp.xml
	 * 
	 * @param project
	 * @param moduleID
	 * @param platform
	 * @param version
	 * @return the status resulting from the attempt to attach the module
	 */
	public static IStatus attachModule(IProject project, String moduleID, String platform, String version)
	{
		String genericError = MessageFormat.format(Messages.ModulePackagerUtil_errorAttachingModule,
				project.getName());
		if (!project.isAccessible())
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
					Messages.ModulePackagerUtil_errorProjectNotAccessible, genericError));
		}
		TitaniumProject tiProject = new TitaniumProject(project);
		ITiAppModel tiAppModel = tiProject.getTiAppModel();
		if (tiAppModel == null)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
					Messages.ModulePackagerUtil_errorProcessingTiapp, genericError));
		}
		if (!tiAppModel.isValid())
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
					Messages.ModulePackagerUtil_errorTiappContainsErrors, genericError));
		}
		// doSave is true, so tiapp.xml is written at once; with highestVersion null no
		// higher-version info status is produced.
		return attachModule(tiProject, tiAppModel, moduleID, platform, version, null, true);
	}

	/**
	 * Attach modules to the project's tiapp.xml file. It removes modules that
	 * are not compatible with the project's SDK version.
	 * 
	 * @param newModules
	 * @param project
	 * @return the status resulting from the attempt to attach the module
	 * @throws CoreException
	 */
	private static IStatus attachModules(Map<String, ITiModule> newModules, IProject project) throws CoreException
	{
		// retrieve Ti App Model
		TitaniumProject tiProject = new TitaniumProject(project);
		ITiAppModel tiAppModel = tiProject.getTiAppModel();
		String genericError = MessageFormat.format(Messages.ModulePackagerUtil_errorAttachingModule,
				project.getName());
		if (tiAppModel == null)
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
					Messages.ModulePackagerUtil_errorProcessingTiapp, genericError));
		}
		if (!tiAppModel.isValid())
		{
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
					Messages.ModulePackagerUtil_errorTiappContainsErrors, genericError));
		}
		// retrieve SDK version and module API version from project to filter
		// modules which are not compatible
		String sdkVersion = tiProject.getSDKVersion();
		SDKEntity sdk = TitaniumMobileSDKTools.getSDKEntity(sdkVersion);
		String moduleAPIVersion = TitaniumMobileSDKLocator.getModuleAPIVersion(sdk.getPath());
		// Modules that do not fit the project's SDK and module API versions are dropped before any
		// attachment.
		newModules = TiModulesLoader.filterModules(newModules, sdkVersion, moduleAPIVersion);

		// attach modules and keep track of potential errors
		List<IStatus> nonOKStatuses = new ArrayList<IStatus>();
		for (String moduleId : newModules.keySet())
		{
			ITiModule module = newModules.get(moduleId);
			for (String platform : module.getAllAvailablePlatforms())
			{
				Set<String> availableVersions = module.getAvailableVersions(platform, sdkVersion);
				if (!CollectionsUtil.isEmpty(availableVersions))
				{
					String version = "*"; //$NON-NLS-1$
					// The first element of the set is taken as the highest version.
					String highestVersion = availableVersions.iterator().next();
					// SDKs before 2.2.0 get an explicit module version instead
					// of the wildcard
					if (VersionUtil.compareVersions(sdkVersion, "2.2.0") < 0) //$NON-NLS-1$
					{
						version = highestVersion;
					}
					// doSave is false so tiapp.xml is written only once, after the loop.
					IStatus status = attachModule(tiProject, tiAppModel, moduleId, platform, version, highestVersion,
							false);
					if (!status.isOK())
					{
						nonOKStatuses.add(status);
					}
				}

			}
		}

		// save changes to tiapp.xml
		if (tiAppModel.isDirty())
		{
			IStatus status = saveTiapp(tiProject, tiAppModel);
			if (!status.isOK())
			{
				nonOKStatuses.add(status);
			}
		}

		if (nonOKStatuses.isEmpty())
		{
			return Status.OK_STATUS;
		}
		// One failure is returned as is; several are wrapped, and the MultiStatus severity comes
		// from its children, not from IStatus.OK, which is only the code.
		if (nonOKStatuses.size() == 1)
		{
			return nonOKStatuses.get(0);
		}
		return new MultiStatus("com.solroro.titanium.mobile", IStatus.OK, //$NON-NLS-1$
				nonOKStatuses.toArray(new IStatus[nonOKStatuses.size()]),
				Messages.ModulePackagerUtil_modulesAttachmentMultiStatus, null);
	}

	/**
	 * Attach a single module to the tiapp model. Overwrites versions when
	 * appropriate.
	 * 
	 * @param tiProject
	 * @param tiAppModel
	 * @param moduleID
	 * @param platform
	 * @param version
	 * @param highestVersion
	 * @param doSave
	 * @return the status resulting from the attempt to attach the module
	 */
	private static IStatus attachModule(TitaniumProject tiProject, ITiAppModel tiAppModel, String moduleID,
			String platform, String version, String highestVersion, boolean doSave)
	{
		Set<TiModuleElement> existingModules = tiAppModel.getModules();

		TiModuleElement newModule = new TiModuleElement(moduleID, version, platform);
		// Only a module whose id and platform pair is absent is added; an existing pair is at most
		// reported as outdated.
		if (!hasModule(existingModules, newModule))
		{
			Set<TiModuleElement> newModules = new HashSet<TiModuleElement>();
			boolean moduleSet = false;
			for (TiModuleElement element : existingModules)
			{
				if (ObjectUtil.areEqual(element.getID(), moduleID))
				{
					if (ObjectUtil.areEqual(platform, element.getPlatform()))
					{
						element.setVersion(version);
						moduleSet = true;
					}
					else
					{
						// An entry with the same id, no platform and the same version already
						// covers the new one. With an existing "1.0" and no platform, a new "1.0"
						// for one platform is not added, but a new "*" is.
						if (element.getPlatform() == null && version.equals(element.getVersion()))
						{
							moduleSet = true;
						}
					}
				}
				newModules.add(element);
			}
			if (!moduleSet)
			{
				newModules.add(newModule);
			}
			tiAppModel.setModules(newModules);

			// doSave is false when called from attachModules, which saves once for all modules.
			if (doSave && tiAppModel.isDirty())
			{
				IStatus status = saveTiapp(tiProject, tiAppModel);
				if (!status.isOK())
				{
					return status;
				}
			}
		}
		else
		{
			// check that we include the highest possible versions of all
			// modules, but don't fail if we don't have all of them. Report as
			// info only.
			if (highestVersion != null && hasHigherVersion(existingModules, newModule, highestVersion))
			{
				return new Status(IStatus.INFO, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
						Messages.ModulePackagerUtil_higherVersionAvailable, moduleID, highestVersion));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * @param modules
	 * @param module
	 * @return true if the module is in the set of modules, false otherwise; two
	 *         modules are equal if they have the same id and platform
	 */
	private static boolean hasModule(Set<TiModuleElement> modules, TiModuleElement module)
	{
		for (TiModuleElement element : modules)
		{
			if (ObjectUtil.areEqual(element.getID(), module.getID())
					&& ObjectUtil.areEqual(element.getPlatform(), module.getPlatform()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @param modules
	 * @param module
	 * @param highestVersion
	 * @return true if the first matching module with a specific version has a
	 *         lower version than the given highest version, otherwise false;
	 *         two modules are equal if they have the same id and platform
	 */
	private static boolean hasHigherVersion(Set<TiModuleElement> modules, TiModuleElement module, String highestVersion)
	{
		// Only the first matching entry with an explicit version is compared: highest "1.2"
		// against existing "1.0" gives true. Wildcard entries never report a higher version.
		for (TiModuleElement element : modules)
		{
			// modules with the wildcard version are skipped
			if (!"*".equals(element.getVersion()) //$NON-NLS-1$
					&& ObjectUtil.areEqual(element.getID(), module.getID())
					&& ObjectUtil.areEqual(element.getPlatform(), module.getPlatform()))
			{
				return VersionUtil.compareVersions(highestVersion, element.getVersion()) > 0;
			}
		}
		return false;
	}

	/**
	 * @param tiProject
	 * @param tiAppModel
	 * @return the status resulting from the attempt to save the tiapp model to
	 *         the tiapp.xml
	 */
	private static IStatus saveTiapp(TitaniumProject tiProject, ITiAppModel tiAppModel)
	{
		IProject project = tiProject.getProject();
		try
		{
			String xml = tiAppModel.toXML();
			IFile tiappFile = project.getFile("tiapp.xml"); //$NON-NLS-1$
			// When the model gives no XML or the file is missing, nothing is written and OK is
			// still returned.
			if (xml != null && tiappFile != null && tiappFile.exists())
			{
				// Without IResource.FORCE this fails when the file is out of sync with the file
				// system; that CoreException's status is returned below.
				tiappFile.setContents(new ByteArrayInputStream(xml.getBytes("UTF-8")), IResource.NONE, null); //$NON-NLS-1$
				tiappFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
			}
		}
		catch (CoreException e)
		{
			return e.getStatus();
		}
		catch (Exception e)
		{
			// Any other exception, such as an encoding failure, is wrapped in the generic attach
			// error for this project.
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", MessageFormat.format( //$NON-NLS-1$
					Messages.ModulePackagerUtil_errorAttachingModule, project.getName()), e);
		}
		return Status.OK_STATUS;
	}
}
