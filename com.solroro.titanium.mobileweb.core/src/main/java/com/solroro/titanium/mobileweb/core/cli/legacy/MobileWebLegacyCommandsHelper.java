/*
 * Starts the mobile web builder as a Python process for a project, either as a build tied to a
 * debug launch or as a production package. Both paths pass the generator tool path, the project
 * location and a deploy type to the interpreter from the inherited helper. I/O and interruption
 * failures surface as CoreException errors under the plugin id.
 */
package com.solroro.titanium.mobileweb.core.cli.legacy;

import com.solroro.titanium.core.ILegacyCommandsHelper;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.util.TitaniumProcessUtil;
import com.solroro.titanium.mobile.MobileUsageUtil;
import com.solroro.titanium.mobile.cli.CommandsHelper;
import com.solroro.titanium.mobileweb.core.tools.MobileWebSDKTools;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

public class MobileWebLegacyCommandsHelper extends CommandsHelper implements ILegacyCommandsHelper
{
	public MobileWebLegacyCommandsHelper()
	{
		super();
	}
	
	@Override
	public IProcess run(IProject project, ITitaniumSDKCommandsHandler.DeployType deployType,
			boolean waitFor, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		IProcess process;
		try {
			// A null deploy type falls back to development, so the builder always gets three
			// arguments: tool path, project folder and the deploy type's string form.
			if (deployType == null) {
				deployType = ITitaniumSDKCommandsHandler.DeployType.DEVELOPMENT;
			}
			Process externalProcess = TitaniumProcessUtil.run(getPythonPath().toOSString(), project.getLocation(),
					new String[] { MobileWebSDKTools.getMobileWebGeneratorToolPath(project).toOSString(), project.getLocation().toOSString(), deployType.toString() });
			// Wraps the external process as a debug process attached to the given launch, labelled
			// with the localized build name; it is returned whether or not the call waits.
			process = DebugPlugin.newProcess(launch, externalProcess, Messages.NodeTitaniumSDKCommandsHandler_mobileWebBuild);
			if (waitFor) {
				externalProcess.waitFor();
			}
			return process;
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.core", e.getMessage(), e)); //$NON-NLS-1$
		} catch (InterruptedException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.core", e.getMessage(), e)); //$NON-NLS-1$
		}
	}

	/**
	 * Runs the builder in production mode and reports a distribute usage event once the process
	 * has started. The raw process is returned without waiting, so the caller must read its output
	 * and wait for it.
	 */
	public Process packageProject(IProject project, IProgressMonitor monitor) throws CoreException
	{
		try {
			Process externalProcess = TitaniumProcessUtil.run(getPythonPath().toOSString(), project.getLocation(),
					new String[] { MobileWebSDKTools.getMobileWebGeneratorToolPath(project).toOSString(), project.getLocation().toOSString(), "production" }); //$NON-NLS-1$
			
			MobileUsageUtil.sendDistributeEvent(null, "mobileweb", new TitaniumProject(project)); //$NON-NLS-1$

			return externalProcess;
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.core", e.getMessage(), e)); //$NON-NLS-1$
		}
	}
}
