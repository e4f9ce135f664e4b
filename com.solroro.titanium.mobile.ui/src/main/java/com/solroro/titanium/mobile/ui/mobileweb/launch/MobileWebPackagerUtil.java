/*
 * Packages a Titanium project for the mobile web target and manages the launch configurations that
 * drive this packaging. Packager settings from a MobileWebPackageConfiguration are stored as
 * attributes on a launch configuration. An existing configuration with matching attributes is
 * reused rather than duplicated, and packageProject reads the same keys back. Packaging runs the
 * SDK build, then can copy the build/mobileweb output to a target folder, either directly or into
 * a newly created workspace project. Errors are shown through message dialogs and the workbench
 * StatusManager, and the ten-argument packageProject reports its outcome as a returned path string
 * rather than an exception.
 */
package com.solroro.titanium.mobile.ui.mobileweb.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.mobileweb.MobileWebPackageConfiguration;
import com.solroro.titanium.mobile.ui.module.launch.ModulePackagerUIUtil;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.ResourceUtil;
import com.aptana.ui.util.UIUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

public class MobileWebPackagerUtil
{
	/**
	 * Build output folder relative to the project location; packageProject appends it to
	 * project.getLocation() to find both the SDK build result and the tree that gets copied.
	 */
	private static final String BUILD_MOBILEWEB = "build/mobileweb"; //$NON-NLS-1$

	/**
	 * Returns a saved launch configuration of the mobile web packager type for the given settings.
	 * The first existing configuration whose stored attributes all match is reused; a new one is
	 * created only when none matches.
	 */
	public static ILaunchConfiguration createPackagerLaunchConfiguration(MobileWebPackageConfiguration configuration) throws CoreException {
		IProject project = configuration.getProject(); 
		String targetProjectName = configuration.getProjectName();
		String targetProjectLocation = configuration.getProjectLocation();
		boolean useNewProject = configuration.isUseNewProject();
		boolean useExistingProject = configuration.isUseExistingProject();
		boolean useExistingFolder = configuration.isUseExistingFolder();
		String projectName = project.getName();
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.mobileweb.packager.launchConfigurationType"); //$NON-NLS-1$
		// The lookup compares the same values that applyPackagerLaunchConfiguration writes, so a
		// configuration created here is found again on a later call with identical settings.
		ILaunchConfiguration result = findExistingLaunchConfiguration(manager, type, projectName, targetProjectName, targetProjectLocation, useNewProject, useExistingProject, useExistingFolder);
		if (result == null)
		{
			String name = MessageFormat.format(com.solroro.titanium.mobile.launching.Messages.LaunchConfigurationUtil_Launch_config_default_name, type.getName(),
					projectName);
			// generateLaunchConfigurationName returns a name not already taken by another launch
			// configuration, so saving never clashes with an existing one.
			String generateLaunchConfigurationName = manager.generateLaunchConfigurationName(name);
			ILaunchConfigurationWorkingCopy wc = type.newInstance(null, generateLaunchConfigurationName);
			// Mapping the source project associates the configuration with that resource in the
			// launch manager.
			wc.setMappedResources(new IResource[] { project });
			applyPackagerLaunchConfiguration(wc, configuration);
			// doSave persists the working copy and returns the saved configuration, which becomes
			// the result.
			result = wc.doSave();
		}
		return result;
	}

	/**
	 * Writes the packager settings onto a working copy under the keys that
	 * findExistingLaunchConfiguration and packageProject read back. Renaming a key here without
	 * changing both readers breaks reuse and packaging.
	 */
	public static void applyPackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, MobileWebPackageConfiguration configuration)
	{
		IProject project = configuration.getProject(); 
		String targetProjectName = configuration.getProjectName();
		String targetProjectLocation = configuration.getProjectLocation();
		boolean useNewProject = configuration.isUseNewProject();
		boolean useExistingProject = configuration.isUseExistingProject();
		boolean useExistingFolder = configuration.isUseExistingFolder();
		String projectName = project.getName();
		wc.setAttribute("ATTR_PROJECT_NAME", projectName); //$NON-NLS-1$
		wc.setAttribute("target_project_name", targetProjectName); //$NON-NLS-1$
		wc.setAttribute("target_project_location", targetProjectLocation); //$NON-NLS-1$
		wc.setAttribute("use_new_project", useNewProject); //$NON-NLS-1$
		wc.setAttribute("use_existing_project", useExistingProject); //$NON-NLS-1$
		wc.setAttribute("use_existing_folder", useExistingFolder); //$NON-NLS-1$
		// Capture output is forced on because findExistingLaunchConfiguration skips any
		// configuration where it is off, so reuse depends on this line.
		wc.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
	}

	/**
	 * Returns the first configuration of the type whose source project name, target name, target
	 * location and three mode flags equal the arguments, and which captures output. Returns null
	 * when none matches. Missing string attributes read as an empty string and missing flags as
	 * false.
	 */
	private static ILaunchConfiguration findExistingLaunchConfiguration(ILaunchManager manager, ILaunchConfigurationType type,
			String sourceProjectName, String targetProjectName, String targetProjectLocation, boolean useNewProject,
			boolean useExistingProject, boolean useExistingFolder) throws CoreException
	{
		ILaunchConfiguration result = null;
		for (ILaunchConfiguration config : manager.getLaunchConfigurations(type))
		{
			String configProjectName = config.getAttribute("ATTR_PROJECT_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (!ObjectUtil.areEqual(sourceProjectName, configProjectName))
			{
				continue;
			}

			String configTargetProjectName = config.getAttribute("target_project_name", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (!ObjectUtil.areEqual(targetProjectName, configTargetProjectName))
			{
				continue;
			}

			String configTargetProjectLocation = config.getAttribute("target_project_location", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if (!ObjectUtil.areEqual(targetProjectLocation, configTargetProjectLocation))
			{
				continue;
			}

			boolean configUseNewProject = config.getAttribute("use_new_project", false); //$NON-NLS-1$
			if (useNewProject != configUseNewProject)
			{
				continue;
			}

			boolean configUseExistingProject = config.getAttribute("use_existing_project", false); //$NON-NLS-1$
			if (useExistingProject != configUseExistingProject)
			{
				continue;
			}

			boolean configUseExistingFolder = config.getAttribute("use_existing_folder", false); //$NON-NLS-1$
			if (useExistingFolder != configUseExistingFolder)
			{
				continue;
			}

			boolean captureOutput = config.getAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, false);
			if (!captureOutput)
			{
				continue;
			}

			result = config;
			break;
		}
		return result;
	}

	/**
	 * Create module package launch configuration.
	 * 
	 * @param project
	 * @param dest
	 * @param deployTarget 
	 * @return
	 * @throws CoreException
	 */
	public static ILaunchConfiguration createModulePackagerLaunchConfiguration(IProject project, IPath dest,
			TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) throws CoreException
	{
		// No existing configuration is looked up here, so each call saves a new module packager
		// configuration. ModulePackagerUIUtil fills in its attributes before the save.
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType("com.solroro.titanium.mobile.ui.mobileweb.module.packager.launchConfigurationType"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null, MessageFormat.format(com.solroro.titanium.mobile.launching.Messages.LaunchConfigurationUtil_Launch_config_default_name, type.getName(),
				project.getName()));
		ModulePackagerUIUtil.updateModulePackagerLaunchConfiguration(wc, project, dest, deployTarget);
		return wc.doSave();
	}

	/**
	 * packageProject
	 * 
	 * @param configuration
	 * @param monitor 
	 * @param alert
	 * @return
	 * @throws CoreException 
	 */
	public static String packageProject(ILaunchConfiguration configuration, IProgressMonitor monitor, boolean alert) throws CoreException
	{
		// First figure out the source project, and the various package options
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		// The settings are read with the same keys and defaults as
		// findExistingLaunchConfiguration, so a configuration lacking a key behaves as if the flag
		// were false or the string empty.
		boolean useExistingFolder = configuration.getAttribute("use_existing_folder", false); //$NON-NLS-1$
		boolean useExistingProject = configuration.getAttribute("use_existing_project", false); //$NON-NLS-1$
		boolean useNewProject = configuration.getAttribute("use_new_project", false); //$NON-NLS-1$
		String targetProjectName = configuration.getAttribute("target_project_name", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String targetProjectLocation = configuration.getAttribute("target_project_location", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// A vetoed pre-launch check returns null, which differs from the empty string the
		// ten-argument packageProject returns after a failed build.
		if (!prePackageCheck(configuration, monitor))
		{
			return null;
		}
		// Build contents are always copied on this path, with no wizard container, so the result
		// is the target location on success.
		return packageProject(project, targetProjectName, targetProjectLocation, useNewProject, useExistingProject, useExistingFolder, monitor, null, true, alert);
	}

	/**
	 * prePackageCheck
	 * 
	 * @param configuration
	 * @param monitor
	 * @return
	 * @throws CoreException
	 */
	private static boolean prePackageCheck(ILaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
	{
		// Now we want to run the ILaunchConfigurationDelegate2#preLaunchCheck first
		ILaunchDelegate[] delegates = configuration.getType().getDelegates(CollectionsUtil.newSet(ILaunchManager.RUN_MODE));
		ILaunchDelegate preferredDelegate;
		// The check runs only when exactly one run-mode delegate is registered for the type. With
		// zero or several delegates, or with a delegate that does not implement
		// ILaunchConfigurationDelegate2, the check passes by default.
		if (delegates == null || delegates.length != 1)
		{
			preferredDelegate = null;
		}
		else
		{
			preferredDelegate = delegates[0];
		}
		ILaunchConfigurationDelegate configurationDelegate = null;
		if (preferredDelegate != null)
		{
			configurationDelegate = preferredDelegate.getDelegate();
		}
		if (configurationDelegate instanceof ILaunchConfigurationDelegate2)
		{
			// A false result from the delegate vetoes packaging; a CoreException thrown by the
			// delegate propagates to the caller.
			if (!((ILaunchConfigurationDelegate2) configurationDelegate).preLaunchCheck(configuration, ILaunchManager.RUN_MODE,
					monitor))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * packageProject
	 * 
	 * @param project
	 * @param targetProjectName
	 * @param targetProjectLocation
	 * @param isNewProject
	 * @param isExistingProject
	 * @param isExistingFolder
	 * @param monitor
	 * @param container
	 * @param copyBuildContents
	 * @param alert
	 */
	public static String packageProject(final IProject project, String targetProjectName,
			final String targetProjectLocation, boolean isNewProject, boolean isExistingProject, boolean isExistingFolder,
			IProgressMonitor monitor, final IWizardContainer container, boolean copyBuildContents, boolean alert)
	{
		// The outcome is encoded in the return value. It is the empty string for a failed build or
		// any caught exception, the target location when contents are copied, and the
		// build/mobileweb path otherwise. The monitor may be null; every use is guarded or
		// replaced by a NullProgressMonitor.
		final IPath mobileWebAppLocation = project.getLocation().append(Path.fromPortableString(BUILD_MOBILEWEB));
		IStatus result = null;
		try
		{
			// build the mobile web application
			if (monitor != null)
			{
				monitor.subTask(Messages.MobileWebPackagerUtil_Build_task_name);
			}

			// The project's SDK version selects the command handler, so the build command matches
			// the SDK that the project uses.
			SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);
			ITitaniumSDKCommandsHandler installHandler = TitaniumCorePlugin.getCommandHandler(sdk.getVersion());
			Process buildProcess = installHandler.packageProject(project, ITitaniumSDKCommandsHandler.DeployTarget.MOBILE_WEB, LogLevel.Trace, null, monitor);

			// processResult reduces the finished build process to a status; a non-OK status stops
			// packaging before any directory is created or copied.
			result = ProcessUtil.processResult(buildProcess);
			if (monitor != null)
			{
				monitor.worked(4);
			}

			if (!result.isOK())
			{
				// Handle errors
				UIUtils.showMessageDialogFromBgThread(MessageDialog.ERROR,
						com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_error_title,
						com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_error_message, null);
				// An empty string signals failure after the error dialog has already been shown.
				return ""; //$NON-NLS-1$
			}

			if (copyBuildContents)
			{
				File dir = Path.fromOSString(targetProjectLocation).toFile();
				// create if necessary
				if (!dir.exists() && !dir.mkdirs())
				{
					UIUtils.showMessageDialogFromBgThread(MessageDialog.ERROR,
							com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_error_title,
							com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_error_message, null);
					throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
							MessageFormat.format(Messages.MobileWebPackagerUtil_error_creating_directory,
									targetProjectLocation)));
				}
	
				// An existing but unwritable target is rejected the same way before anything is
				// copied.
				if (!IOUtil.isWritableDirectory(dir))
				{
					UIUtils.showMessageDialogFromBgThread(MessageDialog.ERROR,
							com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_error_title,
							com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_error_message, null);
					throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
							MessageFormat.format(Messages.MobileWebPackagerUtil_error_writing_to_directory,
									targetProjectLocation)));
				}
	
				final IPath destinationPath = Path.fromOSString(targetProjectLocation);
	
				// We're not dealing w/ existing project or folder. So we'll need to make a new project
				if (isNewProject)
				{
					// getProject only returns a handle; the project itself is created later by
					// doBasicCreateProject.
					final IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(targetProjectName);
					final IProjectDescription description = ResourceUtil.getProjectDescription(
							destinationPath, new String[] {"com.aptana.projects.webnature"}, //$NON-NLS-1$
							new String[] {"com.aptana.ide.core.unifiedBuilder"}); //$NON-NLS-1$
					description.setName(newProject.getName());
					// Set the location while preferring URIs over local paths.
					URI location = null;
					// Creates the project outside the workspace if the user has chosen a
					// different location for the project.
					String defaultLocation = Platform.getLocation().append(targetProjectName).toOSString();
					// Example: with workspace root /ws and target name app, a target location of
					// /ws/app leaves the URI null, so the project uses the default workspace
					// location. A location of /tmp/app sets an explicit location outside the
					// workspace.
					if (!Path.fromOSString(targetProjectLocation).toOSString().equals(defaultLocation))
						location = destinationPath.toFile().toURI(); // $codepro.audit.disable
																		// platformSpecificLineSeparator,
																		// variableName,
																		// questionableAssignment
					description.setLocationURI(location);
	
					// Creation and copying are queued on the UI thread with asyncExec, so this
					// method returns the destination before that work finishes. Failures inside it
					// are only logged and cannot change the returned value.
					UIUtils.getDisplay().asyncExec(new Runnable()
					{
	
						public void run()
						{
							try
							{
								// The project is created first, so the refreshLocal at the end
								// runs on an existing project that already holds the copied files.
								doBasicCreateProject(newProject, description, container, monitor);
								final IRunnableWithProgress op = new IRunnableWithProgress()
								{
									public void run(IProgressMonitor mon) throws InvocationTargetException, InterruptedException
									{
										try
										{
											copyDirectoryContents(mobileWebAppLocation, destinationPath, (mon != null ? mon
													: new NullProgressMonitor()));
										}
										catch (CoreException e)
										{
											throw new InvocationTargetException(e);
										}
									}
								};
								try
								{
									if (container != null)
									{
										// With a wizard container, the copy runs in the UI thread
										// (fork false) and can be cancelled; without one, it runs
										// directly on the given or a null monitor.
										container.run(false, true, op);
									}
									else
									{
										op.run((monitor != null ? monitor : new NullProgressMonitor()));
									}
								}
								catch (InterruptedException e)
								{
									throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", e //$NON-NLS-1$
											.getMessage(), e));
								}
								catch (InvocationTargetException e)
								{
									// Copy failures are shown in a blocking dialog and logged,
									// then rethrown as a CoreException that the surrounding catch
									// logs again under the distribution debug option.
									final Throwable t = e.getTargetException();
									final StatusAdapter status = new StatusAdapter(new Status(IStatus.WARNING,
											"com.solroro.titanium.mobile", 0, NLS.bind( //$NON-NLS-1$
													com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_internal_error, t.getMessage()),
													t));
									status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY,
											com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_creation_error);
									StatusManager.getManager().handle(status, StatusManager.BLOCK | StatusManager.LOG);
									throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", e //$NON-NLS-1$
											.getMessage(), e));
								}
								// The refresh makes the workspace aware of files that the copy
								// wrote directly to disk outside the resource API.
								newProject.refreshLocal(IResource.DEPTH_INFINITE, (monitor != null ? monitor
										: new NullProgressMonitor()));
							}
							catch (Exception e)
							{
								IdeLog.logError(MobilePlugin.getDefault(), e,
										"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
							}
						}
					});
				}
				else
				{
					// For an existing project or folder, the build output is copied synchronously
					// into the target location before the method returns.
					copyDirectoryContents(mobileWebAppLocation, destinationPath, (monitor != null ? monitor : new NullProgressMonitor()));
				}
	
				String destination = destinationPath.toOSString();
				// The completion dialog is shown only when alert is set; it names the source
				// project and the destination path.
				if (alert)
				{
					// notify the user when done
					UIUtils.showMessageDialogFromBgThread(MessageDialog.INFORMATION,
							com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_complete_title,
							MessageFormat.format(com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_packaging_complete_message,
									project.getName(), destination), null);
				}
				return destination;
			}
			else
			{
				// Without copying, the caller gets the build output folder inside the source
				// project.
				return mobileWebAppLocation.toOSString();
			}
		}
		catch (Exception e)
		{
			// Any exception, including the CoreExceptions thrown above for the target directory,
			// is logged and turned into an empty string.
			IdeLog.logError(MobilePlugin.getDefault(), e);
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * Copies the tree at source onto destination through EFS, overwriting files present in both.
	 * Nothing is copied when the destination is missing or not a directory, yet one unit of work
	 * is still reported. The monitor must be non-null because it is used directly.
	 */
	static void copyDirectoryContents(final IPath source, final IPath destination, final IProgressMonitor monitor) throws CoreException
	{
		// Copy contents of directory
		monitor.subTask(Messages.MobileWebPackagerUtil_Copy_Build_Task_Name);
		File destinationFile = destination.toFile();
		if (destinationFile.exists())
		{
			if (destinationFile.isDirectory())
			{
				IFileStore destinationFileStore = EFS.getStore(destinationFile.toURI());
				IFileStore sourceFileStore = EFS.getStore(source.toFile().toURI());
				sourceFileStore.copy(destinationFileStore, EFS.OVERWRITE, monitor);
			}
		}
		monitor.worked(1);
	}

	/**
	 * Creates the project from the description through an undoable CreateProjectOperation. The
	 * operation runs in the wizard container when one is given, otherwise directly on the given
	 * monitor or a NullProgressMonitor.
	 */
	static void doBasicCreateProject(final IProject newProjectHandle, final IProjectDescription description,
			IWizardContainer container, IProgressMonitor monitor) throws CoreException
	{
		final IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException
			{
				monitor.subTask(com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_new_project_job_title);
				CreateProjectOperation op = new CreateProjectOperation(description,
						com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_new_project_job_title);
				try
				{
					// The UI info adapter built from the active shell gives the operation a shell
					// for any prompts it raises.
					op.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(UIUtils.getActiveShell()));
					monitor.worked(1);
				}
				catch (ExecutionException e)
				{
					throw new InvocationTargetException(e);
				}
			}
		};

		try
		{
			if (container != null)
			{
				// Fork false keeps the operation on the calling UI thread; true makes it
				// cancellable through the container.
				container.run(false, true, op);
			}
			else
			{
				op.run((monitor != null ? monitor : new NullProgressMonitor()));
			}
		}
		catch (InterruptedException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", e.getMessage(), e)); //$NON-NLS-1$
		}
		catch (InvocationTargetException e)
		{
			final Throwable t = e.getTargetException();
			final StatusAdapter status;
			// A case-variant clash, such as an existing project named App when creating app, gets
			// its own warning naming the project; other CoreExceptions keep their own severity.
			// Both are shown as blocking dialogs without logging, while any other failure is also
			// logged.
			if (t instanceof ExecutionException && t.getCause() instanceof CoreException)
			{
				CoreException coreException = (CoreException) t.getCause();
				if (coreException.getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS)
				{
					status = new StatusAdapter(new Status(IStatus.WARNING, "com.solroro.titanium.mobile", NLS.bind( //$NON-NLS-1$
							com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_case_varient_exists_error, newProjectHandle.getName()),
							coreException));
				}
				else
				{
					status = new StatusAdapter(new Status(coreException.getStatus().getSeverity(),
							"com.solroro.titanium.mobile", com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_creation_error, coreException)); //$NON-NLS-1$
				}
				status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY,
						com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_creation_error);
				StatusManager.getManager().handle(status, StatusManager.BLOCK);
			}
			else
			{
				status = new StatusAdapter(new Status(IStatus.WARNING, "com.solroro.titanium.mobile", 0, NLS.bind( //$NON-NLS-1$
						com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_internal_error, t.getMessage()), t));
				status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY,
						com.solroro.titanium.mobile.ui.mobileweb.wizard.Messages.PackageMobileWebWizard_creation_error);
				StatusManager.getManager().handle(status, StatusManager.BLOCK | StatusManager.LOG);
			}
			// Whatever was shown, the failure is rethrown, so the caller's setup stops before
			// copying build contents into the new project.
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

}
