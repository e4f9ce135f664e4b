/*
 * Builds and starts a Tizen app through a Node.js command-line tool. The constructor stores the
 * executer. run then resolves a device id, the CLI path and the keystore settings, assembles a
 * "build" argument list, starts the OS process and wraps it as a debug process on the given
 * launch. A missing CLI path, keystore path or password stops the run with a CoreException before
 * anything starts. A process that has already exited with a non-zero code is also reported as a
 * CoreException. When waitFor is true the call blocks until the OS process ends.
 */
package com.solroro.titanium.tizen.core.cli;

import com.solroro.titanium.core.INodeJSCommandsHelper;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.DeployTarget;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.launching.LogLevel;
import com.solroro.titanium.mobile.cli.CommandsHelper;
import com.solroro.titanium.tizen.core.TizenCorePlugin;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.tizen.core.TizenSDKTools;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;

public class TizenNodeJSCommandsHelper extends CommandsHelper implements INodeJSCommandsHelper {

	/**
	 * Supplies both the CLI path and the process start for run. TizenMobilePlatform hands one in
	 * through getNodeJSCommandsHelper.
	 */
	private NodeJSExecuter nodeExecuter;
	/**
	 * MessageFormat pattern whose {0} receives the device id, so an id "abc" becomes
	 * "--device=abc".
	 */
	private static String RUN_IN_EMULATOR = "--device={0}";
	
	public TizenNodeJSCommandsHelper(NodeJSExecuter nodeExecuter) {
		this.nodeExecuter = nodeExecuter;
	}
	
	public IProcess run(IProject project, DeployTarget deployTarget, ITitaniumSDKCommandsHandler.DeployType deployType, LogLevel logLevel,
			boolean waitFor, ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// This lookup runs before any check, so it happens even when the later checks throw.
		String emulatorDeviceId = TizenSDKLocator.getInstance().getTizenDeviceId(monitor);
		IPath cliPath = nodeExecuter.getCLIPath();
		// With no CLI path there is nothing to execute, so this fails with an error status instead
		// of starting a process.
		if (cliPath == null) {
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.solroro.titanium.tizen.core",
							Messages.TizenNodeJSCommandsHelper_CLI_Not_Found));
		}
		
		TitaniumProject titaniumProject = new TitaniumProject(project);
		String runEmulatorId = MessageFormat.format(RUN_IN_EMULATOR, emulatorDeviceId);
		String certificatePath = TizenSDKTools.getCertificatePath();
		String keystorePath = TizenSDKTools.getKeystorePath();
		String password = TizenSDKTools.getKeystorePassword();
		
		// Keystore path and password are both required here. The certificate is optional and is
		// appended further down only when non-empty.
		if (StringUtil.isEmpty(keystorePath) || StringUtil.isEmpty(password)) {
			throw new CoreException(
					new Status(
							IStatus.ERROR,
							"com.solroro.titanium.tizen.core",
							Messages.TizenNodeJSCommandsHelper_MissingConfiguration)
			);
		} else {
			// Argument order is "build", the platform from the deploy target, the device flag, the
			// keystore and password arguments as TizenSDKTools formats them, the project's SDK
			// version, then the log level.
			List<String> args = CollectionsUtil.newList(
					"build",
					"--platform",deployTarget.platformArg(), 
					runEmulatorId,
					TizenSDKTools.getKeystoreArgument(keystorePath),
					TizenSDKTools.getPasswordArgument(password),
					"--sdk",titaniumProject.getSDKVersion(),
					"--log-level",logLevel.toString()
				);
			
			if (!StringUtil.isEmpty(certificatePath)) {
				args.add(TizenSDKTools.getCertificateArgument(certificatePath));
			}
			
			// Starts the CLI against the project's location with the assembled arguments converted
			// to an array.
			Process osProcess = nodeExecuter.run(true, null, cliPath, project.getLocation(), true, args.toArray(new String[args.size()]));

			// check that there's no error reported back for the app
			try {
				// exitValue throws IllegalThreadStateException while the process is still running.
				// This check therefore only reports a process that has already finished with a
				// non-zero code, turning its result into a CoreException.
				int result = osProcess.exitValue();
				if (result != 0) {
					throw new CoreException(ProcessUtil.processResult(osProcess));
				}
			} catch (IllegalThreadStateException e) {
				// the process has not terminated yet, so there is no exit value to check
			}
			
			// Registers the OS process with the debug framework under the localized launch label,
			// so it shows up in the launch.
			IProcess process = DebugPlugin.newProcess(launch,
					osProcess, Messages.TizenNodeJSCommandsHelper_Launching_App_Tizen);
			
			// Blocking is optional; the wrapped process is returned either way.
			if (waitFor) {
				try {
					osProcess.waitFor();
				} catch (InterruptedException e) {
					// The interrupt is logged, then rethrown as an error status that keeps the
					// original exception as its cause.
					IdeLog.logError(TizenCorePlugin.getDefault(), e);
					throw new CoreException(
							new Status(
									IStatus.ERROR,
									"com.solroro.titanium.tizen.core",
									e.getMessage(),
									e));
				}
			}

			return process;
		}
	}
}
