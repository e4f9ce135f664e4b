/*
 * Packages a Titanium project for the mobile web target from Eclipse launch configurations.
 * createPackagerLaunchConfiguration reuses or saves a configuration holding the source project,
 * the target name and location, and three mode flags. The launch-based packageProject reads these
 * values back and runs the delegate's pre-launch check. It then runs the full packageProject in a
 * job and waits for it. That method builds through the SDK command handler and, when asked, copies
 * the build/mobileweb output to the target, first creating a new workspace project on the UI
 * thread if needed. The attribute keys are plain strings shared by apply, find and packageProject,
 * so they must stay identical in all three.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.mobile.ui.module.launch.ModulePackagerUIUtil;
import com.solroro.titanium.mobileweb.core.MobileWebPackageConfiguration;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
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
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.ui.ide.undo.CreateProjectOperation;
import org.eclipse.ui.ide.undo.WorkspaceUndoUtil;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

public class MobileWebPackagerUtil
{

	/**
	 * Path relative to the project location where the SDK build leaves the mobile web output; it
	 * is appended to the project location and used as the copy source.
	 */
	public static final String BUILD_MOBILEWEB = "build/mobileweb"; //$NON-NLS-1$

	/**
	 * Reuses a stored configuration when every packaging attribute matches, so repeating the same
	 * choices does not add a new configuration each time; otherwise a new one is built and saved.
	 */
	public static ILaunchConfiguration createPackagerLaunchConfiguration(MobileWebPackageConfiguration configuration)
			throws CoreException
	{
		IProject project = configuration.getProject();
		String targetProjectName = configuration.getProjectName();
		String targetProjectLocation = configuration.getProjectLocation();
		boolean useNewProject = configuration.isUseNewProject();
		boolean useExistingProject = configuration.isUseExistingProject();
		boolean useExistingFolder = configuration.isUseExistingFolder();

		String projectName = project.getName();

		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager
				.getLaunchConfigurationType("com.solroro.titanium.mobileweb.ui.packager.launchConfigurationType"); //$NON-NLS-1$
		// The lookup compares exactly the attributes that applyPackagerLaunchConfiguration writes,
		// so a configuration saved below will be found on the next call with the same settings.
		ILaunchConfiguration launchConfiguration = findExistingLaunchConfiguration(launchManager, type, projectName,
				targetProjectName, targetProjectLocation, useNewProject, useExistingProject, useExistingFolder);

		if (launchConfiguration == null)
		{
			// generateLaunchConfigurationName returns a name that is unique among the existing
			// configurations, so formatting the same project twice does not clash.
			String launchName = launchManager.generateLaunchConfigurationName(MessageFormat.format(
					com.solroro.titanium.mobile.launching.Messages.LaunchConfigurationUtil_Launch_config_default_name,
					type.getName(), projectName));
			ILaunchConfigurationWorkingCopy wc = type.newInstance(null, launchName);
			// Mapping the project as the resource ties the configuration to it in the launch
			// framework.
			wc.setMappedResources(new IResource[] { project });
			applyPackagerLaunchConfiguration(wc, configuration);
			// doSave persists the working copy and returns the saved configuration, which is what
			// callers launch.
			launchConfiguration = wc.doSave();
		}
		return launchConfiguration;
	}

	/**
	 * Writes the packaging choices under the keys that findExistingLaunchConfiguration and the
	 * launch-based packageProject read. Output capture is forced on, and the lookup requires it,
	 * so a configuration without it is never reused.
	 */
	public static void applyPackagerLaunchConfiguration(ILaunchConfigurationWorkingCopy wc,
			MobileWebPackageConfiguration configuration)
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
		wc.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
	}

	/**
	 * Returns the first configuration of this type whose stored values equal all the given ones,
	 * or null if none does. Missing string attributes read as "" and missing flags read as false
	 * before they are compared.
	 */
	private static ILaunchConfiguration findExistingLaunchConfiguration(ILaunchManager launchManager,
			ILaunchConfigurationType type, String sourceProjectName, String targetProjectName,
			String targetProjectLocation, boolean useNewProject, boolean useExistingProject, boolean useExistingFolder)
			throws CoreException
	{
		ILaunchConfiguration launchConfiguration = null;
		// Linear search over the configurations of this type
		for (ILaunchConfiguration lc : launchManager.getLaunchConfigurations(type))
		{
			if (
			// Does this match source project?
			ObjectUtil.areEqual(sourceProjectName, lc.getAttribute("ATTR_PROJECT_NAME", "")) && //$NON-NLS-1$ //$NON-NLS-2$
					// Does this match the target project name?
					ObjectUtil.areEqual(targetProjectName, lc.getAttribute("target_project_name", "")) && //$NON-NLS-1$ //$NON-NLS-2$
					// Does this match target project location?
					ObjectUtil.areEqual(targetProjectLocation, lc.getAttribute("target_project_location", "")) && //$NON-NLS-1$ //$NON-NLS-2$
					// Does the new project flag match?
					(useNewProject == lc.getAttribute("use_new_project", false)) && //$NON-NLS-1$
					// Does the existing project flag match?
					(useExistingProject == lc.getAttribute("use_existing_project", false)) && //$NON-NLS-1$
					// Does the existing folder flag match?
					(useExistingFolder == lc.getAttribute("use_existing_folder", false)) && //$NON-NLS-1$
					// Is console flag set?
					lc.getAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, false))
			{
				launchConfiguration = lc;
				break;
			}
		}
		return launchConfiguration;
	}

	/**
	 * Unlike the packager variant, this always creates and saves a new configuration without any
	 * reuse lookup. ModulePackagerUIUtil fills in the project, destination and deploy target
	 * attributes.
	 */
	public static ILaunchConfiguration createModulePackagerLaunchConfiguration(IProject project, IPath dest,
			TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget) throws CoreException
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager
				.getLaunchConfigurationType("com.solroro.titanium.mobileweb.ui.module.packager.launchConfigurationType"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = type.newInstance(null,
				MessageFormat
						.format(com.solroro.titanium.mobile.launching.Messages.LaunchConfigurationUtil_Launch_config_default_name,
								type.getName(), project.getName()));
		ModulePackagerUIUtil.updateModulePackagerLaunchConfiguration(wc, project, dest, deployTarget);
		return wc.doSave();
	}

	/**
	 * Entry point for a launch: returns null when the pre-launch check refuses. Otherwise it
	 * returns whatever the inner packageProject produced: the target path, the build path, or ""
	 * on failure.
	 */
	public static String packageProject(ILaunchConfiguration configuration, IProgressMonitor monitor, final boolean alert) throws CoreException
	{
		final IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);

		final boolean isExistingFolder = configuration.getAttribute("use_existing_folder", false); //$NON-NLS-1$
		final boolean isExistingProject = configuration.getAttribute("use_existing_project", false); //$NON-NLS-1$
		final boolean isNewProject = configuration.getAttribute("use_new_project", false); //$NON-NLS-1$
		final String targetProjectName = configuration.getAttribute("target_project_name", ""); //$NON-NLS-1$//$NON-NLS-2$
		final String targetProjectLocation = configuration.getAttribute("target_project_location", ""); //$NON-NLS-1$//$NON-NLS-2$

		if (!prePackageCheck(configuration, monitor))
		{
			return null;
		}
		
		// A one-element array lets the anonymous job hand its result back, because locals captured
		// by inner classes must be effectively final.
		final String[] result = new String[1];
		Job packagingJob = new Job(com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_Package_mobile_web)
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				// With no wizard container, project creation and copying run directly on the job's
				// monitor. copyBuildContents is true, so the output always goes to the configured
				// target location.
				result[0] = packageProject(
						project,
						targetProjectName,
						targetProjectLocation,
						isNewProject,
						isExistingProject,
						isExistingFolder,
						configuration,
						monitor,
						null,
						true,
						alert
				);
				return Status.OK_STATUS;
			}
		};
		// Using the project as the scheduling rule keeps other jobs whose rules conflict with this
		// project from running alongside the build.
		packagingJob.setRule(project);
		packagingJob.schedule();
		try
		{
			// join blocks the caller until the job ends. If the wait is interrupted, result[0] may
			// still be null, and that null is returned.
			packagingJob.join();
		}
		catch (InterruptedException e)
		{
			// Do nothing
		}
		return result[0];
	}

	/**
	 * Takes the run-mode delegate only when exactly one is registered. With zero or several
	 * delegates, or a delegate that is not an ILaunchConfigurationDelegate2, the check passes by
	 * returning true.
	 */
	private static boolean prePackageCheck(ILaunchConfiguration configuration, IProgressMonitor monitor)
			throws CoreException
	{
		// Since this method needs a launch configuration, we must get the delegate before hand
		ILaunchDelegate[] delegates = configuration.getType().getDelegates(
				CollectionsUtil.newSet(ILaunchManager.RUN_MODE));
		ILaunchDelegate preferredDelegate = null;
		if (delegates != null && delegates.length == 1)
		{
			preferredDelegate = delegates[0];
		}
		ILaunchConfigurationDelegate configurationDelegate = null;
		if(preferredDelegate != null)
		{
			configurationDelegate = preferredDelegate.getDelegate();
		}

		if (configurationDelegate instanceof ILaunchConfigurationDelegate2)
		{
			return ((ILaunchConfigurationDelegate2) configurationDelegate).preLaunchCheck(configuration,
					ILaunchManager.RUN_MODE, monitor);
		}
		return true;
	}

	/**
	 * Builds the project and returns a path string. With copyBuildContents it returns the target
	 * location; without it, the build/mobileweb path. A failed build or any caught exception gives
	 * "". In the new-project case the copy runs later on the UI thread, so the path returns before
	 * the copy is done.
	 */
	public static String packageProject(final IProject project, final String targetProjectName,
			final String targetProjectLocation, final boolean isNewProject, final boolean isExistingProject,
			final boolean isExistingFolder, final ILaunchConfiguration configuration, final IProgressMonitor monitor,
			final IWizardContainer container, final boolean copyBuildContents, final boolean alert)
	{
		// Determine Mobile Web App Location (Build/Mobile Web from Project)
		final IPath mobileWebAppLocation = project.getLocation().append(BUILD_MOBILEWEB);
		IStatus result = null;
		
		try
		{
			// Build the mobile web app
			if (monitor != null)
			{
				monitor.subTask(Messages.MobileWebPackagerUtil_Build_task_name);
			}
			
			final SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);
			// The command handler is chosen by the project's SDK version, so the packaging command
			// matches the SDK the project uses.
			final ITitaniumSDKCommandsHandler handler = TitaniumCorePlugin.getCommandHandler(sdk.getVersion());
			Process p = handler.packageProject(project, DeployTarget.valueOf("mobileweb"), //$NON-NLS-1$
					LogLevel.Trace, configuration, monitor);

			// The process outcome becomes a status. A non-OK status shows an error dialog and
			// returns "", which differs from the null the launch entry returns on a refused
			// pre-check.
			result = ProcessUtil.processResult(p);

			if (monitor != null)
			{
				// The work units are measured against whatever total the caller passed to
				// beginTask. copyDirectoryContents adds one more unit later.
				monitor.worked(4);
			}

			if (result.isOK() == false)
			{
				UIUtils.showMessageDialogFromBgThread(SWT.ICON_ERROR,
						com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_error_title,
						com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_error_message,
						null);

				// packaging failed... jump out here
				return ""; //$NON-NLS-1$
			}

			if (copyBuildContents)
			{
				// Copy the build contents to the destination folder
				File dir = Path.fromOSString(targetProjectLocation).toFile();
				// mkdirs is tried only when the folder is missing. On failure a dialog is shown
				// and the CoreException goes to the outer catch, which logs it and returns "".
				if (!dir.exists() && !dir.mkdirs())
				{
					UIUtils.showMessageDialogFromBgThread(SWT.ICON_ERROR,
							com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_error_title,
							com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_error_message,
							null);

					throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
							MessageFormat.format(Messages.MobileWebPackagerUtil_error_creating_directory,
									targetProjectLocation)));
				}
				// An existing path that is not a writable directory, such as a plain file, is
				// handled the same way as a failed mkdirs.
				if (!IOUtil.isWritableDirectory(dir))
				{
					UIUtils.showMessageDialogFromBgThread(SWT.ICON_ERROR,
							com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_error_title,
							com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_error_message,
							null);

					throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
							MessageFormat.format(Messages.MobileWebPackagerUtil_error_writing_to_directory,
									targetProjectLocation)));
				}
				final IPath destinationPath = Path.fromOSString(targetProjectLocation);
				if (isNewProject)
				{
					// Creates the new project resource with the selected name.
					final IProject newProject = ResourcesPlugin.getWorkspace().getRoot().getProject(targetProjectName);
					// The description carries the web nature and the unified builder, so the new
					// project is set up as a web project.
					final IProjectDescription description = ResourceUtil.getProjectDescription(
							destinationPath, new String[] { "com.aptana.projects.webnature" }, new String[] { "com.aptana.ide.core.unifiedBuilder" }); //$NON-NLS-1$ //$NON-NLS-2$

					description.setName(newProject.getName());
					// A null location makes Eclipse place the project in its default workspace
					// folder.
					URI location = null;
					// Only set an explicit location when it differs from the default workspace location
					String defaultLocation = Platform.getLocation().append(targetProjectName).toOSString();
					// Example: for a workspace at /ws and the name "app", a target of /ws/app
					// equals the default, so location stays null. Any other folder, such as
					// /tmp/app, gets an explicit URI.
					if (!Path.fromOSString(targetProjectLocation).toOSString().equals(defaultLocation))
					{
						location = destinationPath.toFile().toURI();
					}
					description.setLocationURI(location);
					
					// Creation and copying are posted to the UI thread and not awaited. Failures
					// inside are only logged, so the destination path is still returned, and the
					// success alert may still appear.
					UIUtils.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							try
							{
								// step 1: create the basic project
								doBasicCreateProject(newProject, description, container, monitor);
								
								// step 2: copy the Mobile Web App contents to this new project location
								IRunnableWithProgress op = new IRunnableWithProgress()
								{
									public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
									{
										try
										{
											// A NullProgressMonitor is substituted because
											// copyDirectoryContents calls monitor methods
											// directly.
											copyDirectoryContents(mobileWebAppLocation, destinationPath, monitor != null ? monitor : new NullProgressMonitor());
										}
										catch (CoreException e)
										{
											throw new InvocationTargetException(e);
										}
									}
								};
								// Run the copy operation
								try
								{
									if(container != null)
									{
										// fork is false, so the copy runs on the UI thread, and
										// cancelable is true, so the wizard's cancel button stays
										// live.
										container.run(false, true, op);
									}
									else
									{
										op.run(monitor != null ? monitor : new NullProgressMonitor());
									}
								}
								catch (InterruptedException e)
								{
									// Wrapped as a CoreException, which the enclosing catch logs.
									throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", e.getMessage(), e)); //$NON-NLS-1$
								}
								catch (InvocationTargetException e)
								{
									// The target exception is the CoreException raised by the
									// copy. The user sees a blocking warning that is also logged,
									// then the rethrow reaches the enclosing catch, which logs it
									// again.
									final Throwable t = e.getTargetException();
									StatusAdapter status = new StatusAdapter(
										new Status(
											Status.WARNING,
											"com.solroro.titanium.mobileweb.ui", 0, //$NON-NLS-1$
											NLS.bind(com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_internal_error, t.getMessage()),
											t
										)
									);
									
									status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY, com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_creation_error);
									StatusManager.getManager().handle(status, StatusManager.BLOCK | StatusManager.LOG);
									
									throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", e.getMessage(), e)); //$NON-NLS-1$
								}
								// The files were written straight to disk through EFS, not through
								// the workspace API, so a deep refresh is needed for the new
								// project to show them.
								newProject.refreshLocal(IResource.DEPTH_INFINITE, monitor != null ? monitor : new NullProgressMonitor());
							}
							catch (Exception e)
							{
								IdeLog.logError(
										MobileWebUIPlugin.getDefault(),
										e,
										"com.solroro.titanium.mobile/debug/distribution" //$NON-NLS-1$
								);
							}
						}
					});
				}
				else
				{
					// For an existing project or folder, the copy runs synchronously here before
					// the path is returned.
					copyDirectoryContents(mobileWebAppLocation, destinationPath, monitor != null ? monitor : new NullProgressMonitor());
				}
				
				final String destination = destinationPath.toOSString();
				if (alert)
				{
					// Run it on a job so that it queues after the new workspace stuff
					Job job = new Job("Showing packaging successful alert...") //$NON-NLS-1$
					{
						@Override
						protected IStatus run(IProgressMonitor monitor)
						{
							UIUtils.showMessageDialogFromBgThread(
									SWT.ICON_INFORMATION,
									com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_complete_title,
									MessageFormat
											.format(com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_packaging_complete_message,
													project.getName(), destination), null);
							return Status.OK_STATUS;
						}
					};
					EclipseUtil.setSystemForJob(job);
					job.schedule(500);
				}
				// The OS-format destination path is the success value for the copy case.
				return destination;
			}
			else
			{
				// Without copying, the caller gets the build output folder inside the project.
				return mobileWebAppLocation.toOSString();
			}
		}
		catch (Exception e)
		{
			IdeLog.logError(MobileWebUIPlugin.getDefault(), e);
		}
		// Reached only after an exception was caught and logged.
		return ""; //$NON-NLS-1$
	}

	/**
	 * Helper method to copy the Mobile Web App located at the source path into the destination path, overwriting
	 * existing files. Nothing is copied unless the destination is an existing directory.
	 */
	static void copyDirectoryContents(IPath sourcePath, IPath destinationPath, IProgressMonitor monitor)
			throws CoreException
	{
		monitor.subTask(Messages.MobileWebPackagerUtil_Copy_Build_Task_Name);
		File destDir = destinationPath.toFile();
		
		// If the destination is missing or is a file, nothing is copied and no error is raised,
		// but progress still advances one unit.
		if (destDir.exists() && destDir.isDirectory())
		{
			IFileStore fileStore = EFS.getStore(destDir.toURI());
			IFileStore modules = EFS.getStore(sourcePath.toFile().toURI());
			// IFileStore.copy makes the destination a copy of the source directory, so the
			// children of build/mobileweb land directly in the destination. Existing files there
			// are overwritten.
			modules.copy(fileStore, EFS.OVERWRITE, monitor);
		}
		monitor.worked(1);
	}

	/**
	 * Creates the project from the given description, running through the wizard container when one is available.
	 * Failures are reported to the status manager and wrapped in a {@link CoreException}.
	 */
	static void doBasicCreateProject(final IProject newProjectHandle, final IProjectDescription description,
			final IWizardContainer container, final IProgressMonitor monitor) throws CoreException
	{
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException
			{
				monitor.subTask(com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_new_project_job_title);
				// CreateProjectOperation is an undoable workspace operation, so the new project
				// can be undone from the Edit menu.
				CreateProjectOperation op = new CreateProjectOperation(description,
						com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_new_project_job_title);
				try
				{
					// The UI info adapter for the active shell lets the operation prompt the user
					// or report through that shell.
					op.execute(monitor, WorkspaceUndoUtil.getUIInfoAdapter(UIUtils.getActiveShell()));
					monitor.worked(1);
				}
				catch (ExecutionException e)
				{
					// ExecutionException is wrapped so it fits the runnable's signature and is
					// unwrapped in the catch below.
					throw new InvocationTargetException(e);
				}
			}
		};

		// Run the new project creation operation
		try
		{
			if(container != null)
			{
				container.run(false, true, op);
			}
			else
			{
				// Without a container the operation runs on the caller's thread with a non-null
				// monitor, since run calls subTask and worked directly.
				op.run(monitor != null ? monitor : new NullProgressMonitor());
			}
		}
		catch (InterruptedException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", e.getMessage(), e)); //$NON-NLS-1$
		}
		catch (InvocationTargetException e)
		{
			Throwable t = e.getTargetException();
			StatusAdapter status;
			// A CoreException under the ExecutionException comes from the workspace. Example: an
			// existing project named "App" when creating "app" gives CASE_VARIANT_EXISTS and a
			// message naming the project.
			if (t instanceof ExecutionException && t.getCause() instanceof CoreException)
			{
				CoreException core = (CoreException) t.getCause();
				if (core.getStatus().getCode() == IResourceStatus.CASE_VARIANT_EXISTS)
				{
					status = new StatusAdapter(new Status(IStatus.WARNING, "com.solroro.titanium.mobileweb.ui", NLS //$NON-NLS-1$
						.bind(com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_case_varient_exists_error,
								newProjectHandle.getName()), core));
				}
				else
				{
					// Other workspace failures keep the original severity but use the generic
					// creation-error message.
					status = new StatusAdapter(new Status(core.getStatus().getSeverity(),
						"com.solroro.titanium.mobileweb.ui", com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_creation_error, core)); //$NON-NLS-1$
				}

				status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY, com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_creation_error);
				// These known workspace failures are shown blocking but not logged, unlike the
				// unexpected-failure branch below, which adds LOG.
				StatusManager.getManager().handle(status, StatusManager.BLOCK);
			}
			else
			{
				status = new StatusAdapter(
						new Status(
							Status.WARNING,
							"com.solroro.titanium.mobileweb.ui", 0, //$NON-NLS-1$
							NLS.bind(com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_internal_error, t.getMessage()),
							t
						)
				);
				status.setProperty(IStatusAdapterConstants.TITLE_PROPERTY, com.solroro.titanium.mobileweb.ui.wizard.Messages.PackageMobileWebWizard_creation_error);
				StatusManager.getManager().handle(status, StatusManager.BLOCK | StatusManager.LOG);
			}
			// Rethrown after reporting in every case, so callers stop before copying into a
			// project that was never created.
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", e.getMessage(), e)); //$NON-NLS-1$
		}
	}
}
