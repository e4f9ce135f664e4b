package com.solroro.titanium.publish.launch;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.publish.AbstractPublishType;
import com.solroro.titanium.publish.IMobilePlatformPackageFactory;
import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PlatformType;
import com.solroro.titanium.publish.PublishException;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.solroro.titanium.usage.TitaniumFeatureEvent;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;
import com.aptana.usage.StudioAnalytics;

import java.text.MessageFormat;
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
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.SafeRunnable;

/**
 * Launch delegate for publishing a project using the platform's Titanium SDK.
 */
public class PublishLaunchConfigurationDelegate extends TitaniumSingleProjectLaunchConfigurationDelegate
{
	/**
	 * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration,
	 * java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException
	{
		// Fifteen units of work in all: build, publish and finish report five each.
		SubMonitor subMonitor = SubMonitor.convert(monitor,
				Messages.PublishLaunchConfigurationDelegate_Task_Build_Project, 15);

		// transfer configuration attributes
		Map<String, String> parameters = transferConfigurationAttributes(config);

		// get current project
		IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(config);
		// wrap it
		TitaniumProject titaniumProject = new TitaniumProject(project);

		// get selected platform
		String platformValue = parameters.get("selected_platform"); //$NON-NLS-1$

		// get selected alias
		String alias = parameters.get("selected_target_alias"); //$NON-NLS-1$

		// get publish type
		String publishTypeId = parameters.get("publishType"); //$NON-NLS-1$
		IPublishType publishType = TitaniumPublishPlugin.getDefault().getPublishManager().getPublishType(publishTypeId);

		// run platform package command
		this.performLaunchBuild(config, launch, parameters, titaniumProject, platformValue, monitor);
		// The build step runs before publish because the iOS and Android builds write
		// publish_output_path into parameters, which performLaunchPublish reads.
		subMonitor.worked(5);
		subMonitor.beginTask(Messages.PublishLaunchConfigurationDelegate_Task_Publish_project, 5);

		// run publish command
		IStatus result = this.performLaunchPublish(parameters, config, titaniumProject, alias, publishType);
		subMonitor.worked(5);

		// finish
		this.performLaunchFinish(result, publishType, project, platformValue, alias);
		subMonitor.worked(5);
		subMonitor.done();
	}

	/**
	 * transferConfigurationAttributes
	 * 
	 * @param config
	 * @return Map<String, String>
	 * @throws CoreException
	 */
	@SuppressWarnings("rawtypes")
	private Map<String, String> transferConfigurationAttributes(final ILaunchConfiguration config) throws CoreException
	{
		// Only String and Boolean attribute values are copied, with Booleans turned into "true" or
		// "false". Values of any other type are left out of the map. Keys are cast to String.
		Map<String, String> result = new HashMap<String, String>();
		// TODO Why don't we just set these in a fluent manner with some utility methods (getString("key", "default"),
		// getBoolean("key", true), getList("key"), etc?
		Map attributes = config.getAttributes();
		for (Object key : attributes.keySet())
		{
			String attr = (String) key;
			Object value = attributes.get(attr);
			if (value instanceof String)
			{
				result.put(attr, (String) value);
			}
			else if (value instanceof Boolean)
			{
				result.put(attr, ((Boolean) value).toString());
			}
		}
		return result;
	}

	/**
	 * performLaunchBuild
	 * 
	 * @param config
	 * @param launch
	 * @param parameters
	 * @param titaniumProject
	 * @param platformValue
	 * @param monitor
	 * @throws CoreException
	 */
	private void performLaunchBuild(ILaunchConfiguration config, ILaunch launch, Map<String, String> parameters,
			TitaniumProject titaniumProject, String platformValue, IProgressMonitor monitor) throws CoreException
	{
		// valueOf must match a constant name exactly and is case-sensitive. An unknown name throws
		// IllegalArgumentException and a null name throws NullPointerException, both before
		// anything is built.
		PlatformType platformType = PlatformType.valueOf(platformValue);
		// TODO Get rid of platformType and just rely on platformValue?
		if (platformType == PlatformType.iOS)
		{
			performIOSBuild(config, launch, parameters, titaniumProject, monitor);
		}
		else if (platformType == PlatformType.Android)
		{
			performAndroidBuild(config, launch, parameters, titaniumProject, monitor);
		}
		// The registered package factory runs for every platform, after the built-in iOS or
		// Android step. It is skipped when no provider is registered for the platform name.
		IMobilePlatformPackageFactory platformPackageFactory = TitaniumPublishPlugin.getDefault()
				.getPlatformsPublishManager().getPlatformPackageProvider(platformType.name());
		if (platformPackageFactory != null)
		{
			platformPackageFactory.performBuild(config, launch, parameters, titaniumProject, monitor);
		}
	}

	/**
	 * performLaunchPublish
	 * 
	 * @param parameters
	 * @param config
	 * @param titaniumProject
	 * @param alias
	 * @param publishType
	 * @return IStatus
	 * @throws CoreException
	 */
	private IStatus performLaunchPublish(Map<String, String> parameters, ILaunchConfiguration config,
			TitaniumProject titaniumProject, String alias, IPublishType publishType) throws CoreException
	{
		IStatus result = Status.OK_STATUS;
		try
		{
			IPublishTarget store = null;
			// The store stays null when the alias is empty or no target's name equals it. The
			// first target with a matching name wins.
			if (!StringUtil.isEmpty(alias))
			{
				List<IPublishTarget> stores = TitaniumPublishPlugin.getDefault().getPublishManager()
						.getPublishTargets(publishType.getId());
				if (!CollectionsUtil.isEmpty(stores))
				{
					for (IPublishTarget _store : stores)
					{
						if (ObjectUtil.areEqual(alias, _store.getName()))
						{
							store = _store;
							break;
						}
					}
				}
			}
			// publish_output_path is the config value unless a build step overwrote it.
			String platformValue = parameters.get("selected_platform"); //$NON-NLS-1$
			String output = parameters.get("publish_output_path"); //$NON-NLS-1$
			// The usage event below is sent only when publish returns without throwing
			// PublishException.
			result = publishType.publish(store, PlatformType.valueOf(platformValue), output, parameters);

			// Publish usage
			performPostPublish(config, titaniumProject, publishType, result, store);
		}
		catch (PublishException e)
		{
			// A PublishException becomes an ERROR status so that performLaunchFinish reports it in
			// a dialog. CoreException and runtime exceptions propagate to the caller.
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), Messages.PublishLaunchConfigurationDelegate_Publish_error, e);
			result = new Status(Status.ERROR, "com.solroro.titanium.publish", e.getMessage()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Publish usage
	 * 
	 * @param config
	 * @param titaniumProject
	 * @param publishType
	 * @param result
	 * @param store
	 * @throws CoreException
	 */
	private void performPostPublish(ILaunchConfiguration config, TitaniumProject titaniumProject,
			IPublishType publishType, IStatus result, IPublishTarget store) throws CoreException
	{
		// The payload is empty when no store was selected. For a publish type named "X" the event
		// name is "module.X.publish".
		Map<String, String> payload = new HashMap<String, String>();
		// TODO include publish type name?
		if (store != null)
		{
			payload.put("name", store.getName()); //$NON-NLS-1$
		}
		TitaniumFeatureEvent event = new TitaniumFeatureEvent(MessageFormat.format("module.{0}.publish", //$NON-NLS-1$
				AbstractPublishType.getPublishTypeName(publishType)), titaniumProject, payload);
		StudioAnalytics.getInstance().sendEvent(event);
	}

	/**
	 * performLaunchFinish
	 * 
	 * @param result
	 * @param publishType
	 * @param project
	 * @param platformValue
	 * @param alias
	 */
	private void performLaunchFinish(IStatus result, IPublishType publishType, IProject project, String platformValue,
			String alias)
	{
		// A null result is treated as a failure and shown with the generic publish error text.
		if (result == null || !result.isOK())
		{
			String message = (result == null ? Messages.PublishLaunchConfigurationDelegate_Publish_error : result
					.getMessage());
			UIUtils.showMessageDialogFromBgThread(
					MessageDialog.ERROR,
					Messages.PublishLaunchConfigurationDelegate_Publish_error_title,
					MessageFormat.format(Messages.PublishLaunchConfigurationDelegate_Publish_error_message,
							publishType.getName(), message), null);
		}
		else
		{
			String resultMessage = result.getMessage();
			// This is an identity check against the shared OK_STATUS, whose message is not meant
			// for display. It uses the format arguments {0} publish type, {1} project, {2}
			// platform and {3} alias.
			final String message = (StringUtil.isEmpty(resultMessage) || result == Status.OK_STATUS
					? // means that status returned is the internal OK static variable. We need to display a generated
						// message
					MessageFormat.format(Messages.PublishLaunchConfigurationDelegate_Publish_successful_message,
							publishType.getName(), project.getName(), platformValue, alias) : resultMessage);
			// The target is looked up again by type id and alias. When none matches, no success
			// dialog is shown.
			List<IPublishTarget> storesList = TitaniumPublishPlugin.getDefault().getPublishManager()
					.getPublishTargets(publishType.getId(), alias);
			if (!CollectionsUtil.isEmpty(storesList))
			{
				// Only the first matching target supplies the manage URL.
				final String manageUrl = publishType.getManagePublishTargetUrl(storesList.get(0));
				if (!StringUtil.isEmpty(manageUrl))
				{
					// This is a question dialog whose runnable opens manageUrl in the external
					// browser.
					UIUtils.showMessageDialogFromBgThread(MessageDialog.QUESTION,
							Messages.PublishLaunchConfigurationDelegate_Publish_successful_title, message,
							new SafeRunnable()
							{
								public void run()
								{
									WorkbenchBrowserUtil.launchExternalBrowser(manageUrl);
								}
							});
				}
				else
				{
					UIUtils.showMessageDialogFromBgThread(MessageDialog.INFORMATION,
							Messages.PublishLaunchConfigurationDelegate_Publish_successful_title, message, null);
				}
			}
		}
	}

	/**
	 * Performs the android build when publishing an Android project.
	 * 
	 * @param config
	 * @param launch
	 * @param parameters
	 * @param titaniumProject
	 * @param monitor
	 * @throws CoreException
	 */
	private void performAndroidBuild(ILaunchConfiguration config, ILaunch launch, Map<String, String> parameters,
			TitaniumProject titaniumProject, IProgressMonitor monitor) throws CoreException
	{
		// The caller blocks until the packaging process exits. A failed or interrupted packaging
		// stops the launch before the output path is computed.
		Process process = AndroidLaunchConfigurationUtil.runAndroidPackagingProcess(config, null);
		IProcess eclipseProcess = DebugPlugin.newProcess(launch, process,
				com.solroro.titanium.mobile.iphone.launching.Messages.IOSPackagerLaunchConfigurationDelegate_PackagerProcess_Label);
		launch.addProcess(eclipseProcess);
		try
		{
			if (process.waitFor() != 0)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.publish", //$NON-NLS-1$
						Messages.PublishLaunchConfigurationDelegate_Android_package_error));
			}
		}
		catch (InterruptedException e)
		{
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), Messages.PublishLaunchConfigurationDelegate_Android_package_error, e);
			Thread.currentThread().interrupt();
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.publish", //$NON-NLS-1$
					Messages.PublishLaunchConfigurationDelegate_Android_package_error, e));
		}
		// compute output path
		String outputPathValue = config.getAttribute("distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty distribute_path gives an empty path, which is passed on to
		// computeAndroidBuildOutputPath.
		IPath outputPath = Path.fromOSString(outputPathValue);
		parameters.put("publish_output_path", //$NON-NLS-1$
				AndroidLaunchConfigurationUtil.computeAndroidBuildOutputPath(titaniumProject, outputPath)
						.toPortableString());
	}

	/**
	 * Runs the command to package a project for iOS when a iPhone or iPad project is published.
	 * 
	 * @param config
	 * @param launch
	 * @param parameters
	 * @param titaniumProject
	 * @param monitor
	 * @throws CoreException
	 */
	private void performIOSBuild(ILaunchConfiguration config, ILaunch launch, Map<String, String> parameters,
			TitaniumProject titaniumProject, IProgressMonitor monitor) throws CoreException
	{
		// run the package target retrieved from the launch configuration
		IStatus result = runPackageCommand(DeployTarget.IOS, config, launch, parameters, titaniumProject, monitor);

		// check result status
		if (result != null && result.isOK())
		{
			// after successfully packaged, the file path is computed based on user's selection
			String outputPath = config.getAttribute("distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
			// With no distribute_path, publish_output_path keeps whatever value the configuration
			// gave it.
			if (!StringUtil.isEmpty(outputPath))
			{
				IPath outputFilePath = new Path(outputPath);
				// For distribute_path "/out" and app "MyApp" this gives "/out/MyApp.ipa". If that
				// file is missing, <project>/build/iphone/build/Release-iphoneos/MyApp.ipa is used
				// without checking that it exists.
				outputFilePath = outputFilePath.append(MessageFormat.format("{0}.ipa", titaniumProject.getAppName())); //$NON-NLS-1$
				if (!outputFilePath.toFile().exists())
				{
					outputFilePath = titaniumProject.getProject().getLocation().append(
							MessageFormat.format("build/iphone/build/Release-iphoneos/{0}.ipa", //$NON-NLS-1$
									titaniumProject.getAppName()));
				}

				// reset the output file path as the publish_output_path parameter
				parameters.put("publish_output_path", outputFilePath.toOSString()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Runs the SDK command to package a project.
	 * 
	 * @param target
	 *            The target to be packaged for.
	 * @param config
	 * @param launch
	 * @param parameters
	 * @param titaniumProject
	 * @param monitor
	 * @return The result {@link IStatus}.
	 * @throws CoreException
	 */
	private IStatus runPackageCommand(DeployTarget target, ILaunchConfiguration config, ILaunch launch,
			Map<String, String> parameters, TitaniumProject titaniumProject, IProgressMonitor monitor)
			throws CoreException
	{
		// get the command handler for the project's SDK version
		ITitaniumSDKCommandsHandler handler = getCommandsHandler(titaniumProject);

		// run the commands handler implementation only if it is not null
		String errorMessage = null;
		// With no handler for the project's SDK version, nothing is packaged and an ERROR status
		// is returned. performIOSBuild then leaves publish_output_path unchanged.
		if (handler != null)
		{
			// Packaging runs at Trace log level, and its output is attached to the launch as a
			// process.
			Process process = handler.packageProject(titaniumProject.getProject(), target, LogLevel.Trace, config,
					monitor);
			IProcess eclipseProcess = DebugPlugin.newProcess(launch, process,
					com.solroro.titanium.mobile.iphone.launching.Messages.IOSPackagerLaunchConfigurationDelegate_PackagerProcess_Label);
			launch.addProcess(eclipseProcess);
			try
			{
				// Blocks until packaging finishes so that the .ipa exists before the output path
				// is resolved.
				if (process.waitFor() != 0)
				{
					errorMessage = MessageFormat
							.format(com.solroro.titanium.mobile.iphone.launching.Messages.PublishLaunchConfigurationDelegate_Package_Generic_error,
									target.platformArg());
				}
			}
			catch (InterruptedException e)
			{
				errorMessage = MessageFormat
						.format(com.solroro.titanium.mobile.iphone.launching.Messages.PublishLaunchConfigurationDelegate_Package_Generic_error,
								target.platformArg());
				IdeLog.logError(TitaniumPublishPlugin.getDefault(), errorMessage, e);
				Thread.currentThread().interrupt();
			}
			// A failed or interrupted packaging stops the launch.
			if (errorMessage != null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.publish", errorMessage)); //$NON-NLS-1$
			}
			return Status.OK_STATUS;
		}
		else
		{
			return new Status(
					IStatus.ERROR,
					"com.solroro.titanium.publish", StringUtil.isEmpty(errorMessage) ? Messages.PublishLaunchConfigurationDelegate_NoCommandHandlerError_msg : errorMessage); //$NON-NLS-1$
		}
	}

	/**
	 * Finds the appropriate handler for the specified project's SDK.
	 * 
	 * @param project
	 * @return The SDK command's handler.
	 */
	private ITitaniumSDKCommandsHandler getCommandsHandler(TitaniumProject project)
	{
		// get the SDK version, associated with the project
		String sdkVersion = project.getSDKVersion();

		// get the matching handler from the core plug-in, responsible for loading all extension points
		return TitaniumCorePlugin.getCommandHandler(sdkVersion);
	}
}
