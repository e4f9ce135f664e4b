package com.solroro.titanium.acs.internal.ui;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.ui.ACSUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.ProcessStatus;
import com.aptana.js.core.JSCorePlugin;
import com.aptana.js.core.node.INodeJSService;
import com.aptana.js.core.node.INodePackageManager;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

/**
 * Runs at workbench startup and logs into Node.ACS as soon as npm can be found, either right away
 * or once node.js is reported installed.
 */
public class NodeACSStartup implements IStartup {

	public void earlyStartup() {
		INodePackageManager manager = getNodePackageManager();
		IPath npm = manager.findNPM();
		if (npm == null) { // node.js isn't installed yet, so let's register for install of node.js
			INodeJSService.Listener listener = new INodeJSService.Listener() {

				@Override
				public void nodeJSInstalled() {
					IPath npm = getNodePackageManager().findNPM();
					if (npm != null) { // OK npm is installed now, so kick off ACS login
						loginIntoACS();
					}
				}

			};
			// This class never removes the listener, so every later install notification checks
			// npm again and may schedule another login job.
			getNodeJSService().addListener(listener);
		} else {
			// node.js is already installed
			loginIntoACS();
		}
	}

	void loginIntoACS() {
		// Log in from a background job
		Job job = new Job(Messages.NodeACSStartup_Install_NodeACS_Job) {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					INodePackageManager manager = getNodePackageManager();
					// Login happens only when the "acs" npm package is present; otherwise the job
					// ends without logging anything.
					if (manager.isInstalled("acs")) { //$NON-NLS-1$
						// Ok acs is installed, so run "acs login"
						INodeACSManager acs = getACCSManager();
						monitor.subTask(Messages.NodeACSStartup_Login_NodeACS_Task);
						IStatus result = acs.login();
						// A null result counts as success.
						if (result != null && !result.isOK()) {
							// Got an error from login, log to error log.
							String msg;
							// For a ProcessStatus the process's stderr is logged instead of the
							// generic status message.
							if (result instanceof ProcessStatus) {
								msg = ((ProcessStatus) result).getStdErr();
							} else {
								msg = result.getMessage();
							}
							IdeLog.logError(ACSUIPlugin.getDefault(), MessageFormat.format(
									"Failed to log into Node.ACS: {0}", msg)); //$NON-NLS-1$
						}
					}
				} catch (CoreException e) {
					IdeLog.logError(ACSUIPlugin.getDefault(), "Failed to log into Node.ACS", e); //$NON-NLS-1$
				}
				// Failures are already written to the error log, so the job always reports OK.
				return Status.OK_STATUS;
			}

		};
		// Use the system job group so we don't pop up progress view!
		EclipseUtil.setSystemForJob(job);
		job.schedule();
	}

	/**
	 * earlyStartup, the listener and the job all look up the managers through these overridable
	 * getters.
	 */
	protected INodePackageManager getNodePackageManager() {
		return JSCorePlugin.getDefault().getNodePackageManager();
	}

	protected INodeACSManager getACCSManager() {
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}

	protected INodeJSService getNodeJSService() {
		return JSCorePlugin.getDefault().getNodeJSService();
	}
}
