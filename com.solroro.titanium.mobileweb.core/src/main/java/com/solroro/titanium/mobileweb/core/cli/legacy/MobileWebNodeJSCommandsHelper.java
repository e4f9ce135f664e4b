/*
 * Builds a project for the mobile web target through the Node.js Titanium CLI. The executer given
 * at construction supplies the CLI path and launches the process. run assembles the build command
 * line from the target, the project's SDK version, an optional deploy type and a log level. It
 * rejects a build that has already failed, then attaches the process to a debug launch and
 * optionally waits.
 */
package com.solroro.titanium.mobileweb.core.cli.legacy;

import com.solroro.titanium.core.INodeJSCommandsHelper;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.mobile.cli.CommandsHelper;
import com.solroro.titanium.mobileweb.core.MobileWebCorePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.ProcessUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

public class MobileWebNodeJSCommandsHelper extends CommandsHelper implements INodeJSCommandsHelper {
	
	private NodeJSExecuter nodeExecuter;

	public MobileWebNodeJSCommandsHelper(NodeJSExecuter nodeExecuter) {
		this.nodeExecuter = nodeExecuter;
	}

	@Override
	public IProcess run(IProject project, DeployTarget deployTarget,
			ITitaniumSDKCommandsHandler.DeployType deployType, LogLevel logLevel, boolean waitFor,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		
		IProcess process;
		
		// Without a CLI path nothing can run, so the error is raised with its message formatted
		// using the studio prefix as the argument.
		IPath cliPath = nodeExecuter.getCLIPath();
		if (cliPath == null) {
			String studioPrefix = EclipseUtil.getStudioPrefix();
			throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.core", MessageFormat.format(Messages.NodeTitaniumSDKCommandsHandler_noCLIPathError, studioPrefix))); //$NON-NLS-1$
		}
		TitaniumProject titaniumProject = new TitaniumProject(project); 
		Process externalProcess;
		if(deployType == null) {
			// A null deploy type drops the option pair entirely, giving e.g. build --platform P
			// --sdk V --log-level L.
			externalProcess = nodeExecuter.run(true, null, cliPath, project.getLocation(), true, new String[] { "build", "--platform", deployTarget.platformArg(), "--sdk", titaniumProject.getSDKVersion(), "--log-level", logLevel.toString() }); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			externalProcess = nodeExecuter.run(true, null, cliPath, project.getLocation(), true, new String[] { "build", "--platform", deployTarget.platformArg(), "--sdk", titaniumProject.getSDKVersion(), "--deploy-type", deployType.toString(), "--log-level", logLevel.toString() }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try {
			// exitValue throws IllegalThreadStateException while the process still runs. Only a
			// process that has already ended with a nonzero code becomes a CoreException built
			// from its result; a zero or pending exit carries on.
			int exitValue = externalProcess.exitValue();
			if (exitValue != 0) {
				throw new CoreException(ProcessUtil.processResult(externalProcess));
			}
		} catch(IllegalThreadStateException e) {
			// Process is still running
		}
		process = DebugPlugin.newProcess(launch, externalProcess, Messages.NodeTitaniumSDKCommandsHandler_mobileWebBuild);
		if (waitFor) {
			try {
				// An interruption while waiting is logged to the plugin log and then rethrown as a
				// CoreException.
				externalProcess.waitFor();
			} catch (InterruptedException e) {
				IdeLog.logError(MobileWebCorePlugin.getDefault(), e);
				throw new CoreException(new Status(IStatus.ERROR,
						"com.solroro.titanium.mobileweb.core", e.getMessage(), e)); //$NON-NLS-1$
			}
		}
		return process;
	}

}
