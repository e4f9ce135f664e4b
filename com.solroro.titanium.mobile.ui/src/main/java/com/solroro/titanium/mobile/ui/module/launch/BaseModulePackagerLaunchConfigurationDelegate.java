/*
 * Packages a Titanium module by running the project's build.py under the configured Python
 * interpreter and attaching the started OS process to the launch. Before the script runs, the
 * method reads the deploy target and destination from the launch configuration and sends a usage
 * event. A background thread waits for the script to finish. If the exit code is 0, it passes the
 * expected zip to ModulePackagerUtil.processModule. If that returns OK, completeModulePackaging
 * attaches the module when the destination is a workspace project and then shows a completion
 * message from the UI thread. Subclasses supply the task name, platform id, process label and
 * analytics id; the platform id is also part of the expected zip name.
 */
package com.solroro.titanium.mobile.ui.module.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.python.IPythonScriptInterpreter;
import com.solroro.titanium.core.util.TitaniumProcessUtil;
import com.solroro.titanium.mobile.module.launching.ModulePackagerUtil;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.module.TitaniumModuleOverwriteHandler;
import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.solroro.titanium.usage.TitaniumFeatureEvent;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.ui.util.SafeMessageDialogRunnable;
import com.aptana.ui.util.UIUtils;
import com.aptana.usage.StudioAnalytics;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;

public abstract class BaseModulePackagerLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{

	@Override
	public void launch(final ILaunchConfiguration configuration, String mode, ILaunch launch, final IProgressMonitor monitor)
		throws CoreException
	{
		// Work is UNKNOWN because the script's length can't be measured, and monitor.done() in the
		// finally block runs as soon as the waiting thread starts, not when the build ends.
		monitor.beginTask(getTaskName(), IProgressMonitor.UNKNOWN);
		// The target defaults to SDK when the attribute is absent; a stored string that is not an
		// enum constant name makes valueOf throw IllegalArgumentException.
		final TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget = TitaniumModuleUpdaterUtil.DEPLOY_TARGET
			.valueOf(configuration.getAttribute("com.solroro.titanium.mobile.module.deploy_target", //$NON-NLS-1$
				TitaniumModuleUpdaterUtil.DEPLOY_TARGET.SDK.toString()));
		final IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
		final IPath dest = Path.fromOSString(configuration.getAttribute("distribute_path", "")); //$NON-NLS-1$ //$NON-NLS-2$

		// usage event collection
		TitaniumProject tiProj = new TitaniumProject(project);

		// One ordered entry tags the feature event as a module event.
		Map<String, String> overload = new LinkedHashMap<String, String>();
		overload.put("type", "module"); //$NON-NLS-1$ //$NON-NLS-2$
		StudioAnalytics.getInstance().sendEvent(new TitaniumFeatureEvent(getAnalyticsEventId(), tiProj, overload));

		// common setup
		final String id = tiProj.getManifestModuleValue("moduleid"); //$NON-NLS-1$
		final String platform = getPlatformId();
		final String version = tiProj.getManifestModuleValue("version"); //$NON-NLS-1$
		// For example, id "com.example.foo", platform "iphone" and version "1.0" give
		// "com.example.foo-iphone-1.0.zip"; the thread looks for this name in the project root, so
		// it has to match what build.py writes.
		final String fileName = MessageFormat.format("{0}-{1}-{2}.zip", id, platform, version); //$NON-NLS-1$

		final String scriptPath = project.getFile("build.py").getLocation().toOSString(); //$NON-NLS-1$

		try
		{
			final IPythonScriptInterpreter pythonScriptInterpreter = TitaniumCorePlugin.getPythonScriptExecuter();
			// An IOException from starting the interpreter becomes the CoreException thrown below.
			final Process osProcess = TitaniumProcessUtil.run(pythonScriptInterpreter.getPythonPath().toOSString(),
				project.getLocation(), new String[] { scriptPath });
			// Registering a RuntimeProcess with the launch lets the debug framework show the
			// script's output and track when it terminates.
			final IProcess process = new RuntimeProcess(launch, osProcess, getProcessName(), null);
			launch.addProcess(process);

			// wait for the build script in the background, then process the produced module
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// A non-zero exit code skips processing, and no dialog is shown here.
						int exitValue = osProcess.waitFor();
						if (exitValue == 0)
						{
							// Defaults to false when the attribute was never written.
							boolean shouldUnzip = configuration.getAttribute("ATTR_DISTRIBUTE_UNZIPPED", false); //$NON-NLS-1$
							IPath zippedModulePath = project.getLocation().append(fileName);
							IStatus status = ModulePackagerUtil.processModule(project, zippedModulePath, dest,
								shouldUnzip, false, new TitaniumModuleOverwriteHandler(), monitor);
							// A null or non-OK status ends the work here without a completion
							// message.
							if (status != null && status.isOK())
							{
								completeModulePackaging(dest, id, platform, version, project, zippedModulePath,
									deployTarget);
							}
						}
					}
					catch (Exception e)
					{
						// Any failure on this thread, including an interrupted wait, is only
						// logged.
						IdeLog.logError(MobileUIPlugin.getDefault(), e);
					}
				}
			}, "Module packager"); //$NON-NLS-1$
			t.start();
		}
		catch (IOException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
				getPackageErrorMessage(), e));
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Called from the packager thread after processing succeeded; the dialog work is handed to the
	 * UI thread.
	 */
	protected void completeModulePackaging(final IPath dest, final String id, final String platform,
		final String version, final IProject project, final IPath zippedModulePath,
		final TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
	{
		// Returns null when dest is not inside the workspace, so the instanceof test below fails
		// and only the completion message is shown.
		final IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(dest);
		// attach the module and report the result from the UI thread
		UIUtils.showMessageDialogFromBgThread(new SafeMessageDialogRunnable()
		{

			public int openMessageDialog()
			{
				try
				{
					// successful build - attach module?
					IStatus status = null;
					if (container instanceof IProject)
					{
						// Can return CANCEL_STATUS when tiapp.xml verification fails; that status
						// is neither OK nor ERROR, so nothing is shown.
						status = ModulePackagerUIUtil.attachModuleWithChecks(container.getProject(), id, platform,
							version);
						if (status.isOK())
						{
							// Opens the destination project's tiapp.xml so the newly attached
							// module can be seen.
							IDE.openEditor(UIUtils.getActivePage(), container.getFile(new Path("tiapp.xml"))); //$NON-NLS-1$
						}
						else
						{
							// attach failed
							if (status.matches(IStatus.ERROR))
							{
								// Only ERROR severity reaches the dialog; warning or info results
								// from the attach are dropped silently.
								handleError(status.getMessage(), status);
							}
						}
					}

					// module attached or destination is not a project
					if (status == null || status.isOK())
					{
						// Reached when dest is not a project (status still null) or when the
						// attach succeeded.
						showCompletionMessage(project, zippedModulePath, dest, deployTarget);
					}
				}
				catch (PartInitException e)
				{
					IdeLog.logError(MobileUIPlugin.getDefault(), e);
				}
				return 0;
			}
		});
	}

	/**
	 * handleError
	 * 
	 * @param message
	 *            displayed to the user
	 * @param status
	 *            the status describing the error
	 */
	protected void handleError(final String message, final IStatus status)
	{
		// may be called from a background thread, so post the dialog to the UI thread
		UIUtils.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// Uses getPackageErrorTitle(), so a subclass override changes the title of every
				// packaging error dialog.
				ErrorDialog.openError(UIUtils.getActiveShell(), getPackageErrorTitle(), message, status);
			}
		});
	}

	/**
	 * Chooses the message pattern from the deploy target. SDK names only the project. PROJECT adds
	 * the studio prefix and dest. Any other target shows dest plus the zip name, for example /out
	 * plus com.example.foo-iphone-1.0.zip.
	 */
	protected void showCompletionMessage(IProject project, IPath zippedModulePath, IPath dest,
		TitaniumModuleUpdaterUtil.DEPLOY_TARGET deployTarget)
	{
		String message = ""; //$NON-NLS-1$
		switch (deployTarget)
		{
			case SDK :
				// deploy to Titanium SDK
				message = MessageFormat.format(
					Messages.ModulePackageLaunchConfigurationDelegate_completion_Titanium_SDK_Message, project.getName());
				break;
			case PROJECT :
				// deploy to Titanium Project
				message = MessageFormat.format(
					Messages.ModulePackageLaunchConfigurationDelegate_completion_Titanium_Project_Message,
					project.getName(), EclipseUtil.getStudioPrefix(), dest.toOSString());
				break;
			default :
				// deploy to some user selected location
				message = MessageFormat.format(
					Messages.ModulePackageLaunchConfigurationDelegate_completion_Location_Message, project.getName(),
					dest.append(zippedModulePath.lastSegment()).toOSString());
				break;
		}

		// Goes through the background-thread helper even though the caller is already running a
		// UI-thread dialog runnable.
		UIUtils.showMessageDialogFromBgThread(MessageDialog.INFORMATION,
			Messages.ModulePackageLaunchConfigurationDelegate_completion_Title, message, null);
	}

	/**
	 * Label given to the RuntimeProcess that wraps build.py.
	 */
	protected abstract String getProcessName();

	protected abstract String getTaskName();

	/**
	 * Forms the middle part of the expected zip file name.
	 */
	protected abstract String getPlatformId();

	protected abstract String getAnalyticsEventId();

	protected String getPackageErrorTitle()
	{
		return Messages.ModulePackageLaunchConfigurationDelegate_modulesProblem;
	}

	protected String getPackageErrorMessage()
	{
		return Messages.ModulePackageLaunchConfigurationDelegate_Launching_Error;
	}
}
