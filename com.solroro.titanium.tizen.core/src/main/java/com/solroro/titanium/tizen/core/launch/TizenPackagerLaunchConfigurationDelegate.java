/*
 * Packages a project for Tizen distribution. It first validates or creates the distribution
 * directory, then resolves the project and its SDK's command handler and builds the keystore,
 * password and optional certificate arguments. It asks the handler to package, registers the
 * resulting OS process on the launch along with attributes describing the output, and then blocks
 * on the packaging wrapper's waitFor. An interrupt becomes a CoreException, and the monitor is
 * marked done on every exit path.
 */
package com.solroro.titanium.tizen.core.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.core.launching.TitaniumSingleProjectLaunchConfigurationDelegate;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.tizen.core.TizenCorePlugin;
import com.solroro.titanium.tizen.core.TizenSDKTools;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

public class TizenPackagerLaunchConfigurationDelegate extends
		TitaniumSingleProjectLaunchConfigurationDelegate
{
	@Override
	public void launch(ILaunchConfiguration configuration, String mode,	ILaunch launch,	IProgressMonitor monitor) throws CoreException
	{
		try
		{
			// The null default lets validateDistributionPath reject a missing attribute. That
			// method throws a CoreException for a null or empty path, a directory it cannot
			// create, or a directory that is not writable.
			String attrDestributePath = configuration.getAttribute(
				ITizenLaunchConfigurationConstants.ATTR_DISTRIBUTE_PATH, (String)null);
			
			TizenLaunchConfigurationUtil.validateDistributionPath(attrDestributePath);

			IProject project = TitaniumLaunchConfigurationUtil.getConfigurationProject(configuration);
			TitaniumProject tiProject = new TitaniumProject(project);
			
			// The monitor may be null, so every use of it is guarded.
			if (monitor != null)
			{
				monitor.subTask(MessageFormat.format(Messages.TizenPackagerLaunchConfigurationDelegate_PackagingStatus, project.getName()));
			}

			// obtain all the configuration values and then begin a launch.
			SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);
			// The handler is picked from the version of the SDK the project uses.
			ITitaniumSDKCommandsHandler cmdHandler = TitaniumCorePlugin.getCommandHandler(sdk.getVersion());
			// The keystore and password arguments are built with null values. The certificate
			// argument is appended only when a certificate path is set.
			List<String> args = CollectionsUtil.newList(
				TizenSDKTools.getKeystoreArgument(null), 
				TizenSDKTools.getPasswordArgument(null));
			
			String certificatePath = TizenSDKTools.getCertificatePath();
			
			if (!StringUtil.isEmpty(certificatePath)) {
				args.add(TizenSDKTools.getCertificateArgument(certificatePath));
			}
			
			// The packaging process is started with Trace logging and the extra Tizen arguments as
			// an array.
			Process osProcess = cmdHandler.packageProject(
				project, 
				DeployTarget.valueOf("tizen"), 
				LogLevel.Trace, 
				configuration, 
				args.toArray(new String[args.size()]), 
				monitor);

			// The wrapper receives the OS process, the project and the distribution path. Its
			// waitFor at the end is what this launch blocks on.
			TizenPackagingProcess packagingProcess = new TizenPackagingProcess(osProcess, project, attrDestributePath);
			
			// The process label reuses the packaging-status pattern filled with the project name.
			IProcess process = DebugPlugin.newProcess(
				launch, 
				osProcess, 
				MessageFormat.format(
				Messages.TizenPackagerLaunchConfigurationDelegate_PackagingStatus,
				project.getName()));

			// add our Tizen packaging information to our newly created process
			launch.addProcess(process);
			// These launch attributes record the app name, the "tizen" type, the output directory
			// and the localized distribution type for later readers of the launch.
			launch.setAttribute("appName", tiProject.getAppName());
			launch.setAttribute("appType", "tizen");
			launch.setAttribute("outputPath", attrDestributePath);
			launch.setAttribute("distributionType", Messages.TizenPackagerLaunchConfigurationDelegate_PackagingType);

			// Packaging runs synchronously from the caller's view, because this returns only once
			// the wrapper's waitFor returns.
			packagingProcess.waitFor();
		}
		catch (InterruptedException e)
		{
			// The interrupt message is logged, stored on the launch under "EXCEPTION", then
			// rethrown as an error status without the cause attached.
			IdeLog.logError(TizenCorePlugin.getDefault(), e.getMessage());
			launch.setAttribute("EXCEPTION", e.getMessage());
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.tizen.core", e.getMessage()));
		}
		finally
		{
			// Runs on success and on both exception paths, so the monitor always finishes.
			if (monitor != null)
			{
				monitor.done();
			}
		}
	}
}
