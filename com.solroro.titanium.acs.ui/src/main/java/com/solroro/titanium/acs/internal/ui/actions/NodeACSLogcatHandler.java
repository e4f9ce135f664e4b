/*
 * Opens a terminal view for the selected project's Node.ACS service and starts a log tail in it.
 * The handler gets the project from the current selection, asks the manager for the service
 * directory, and names the terminal after the last segment of that directory.
 */
package com.solroro.titanium.acs.internal.ui.actions;

import com.solroro.titanium.acs.core.ACSCorePlugin;
import com.solroro.titanium.acs.core.INodeACSManager;
import com.aptana.terminal.views.TerminalView;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class NodeACSLogcatHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IResource resource = UIUtils.getSelectedResource(((IEvaluationContext) event.getApplicationContext()));
		// With no selected resource there is no project, so the command returns without opening a
		// terminal.
		if (resource != null) {
			IProject project = resource.getProject();
			tailLog(project);
		}
		return null;
	}

	protected INodeACSManager getNodeACSManager() {
		return ACSCorePlugin.getDefault().getNodeACSManager();
	}

	private void tailLog(IProject project) {
		IPath dir = getNodeACSManager().getServiceLocation(project);
		String appName = dir.lastSegment();
		// Create a terminal view with cwd set to the parent of dir
		TerminalView term = TerminalView.openView(appName, appName, dir.removeLastSegments(1));
		// The trailing newline makes the command run at once; for a service directory such as
		// /work/myapp the terminal starts in /work and runs acs logcat myapp.
		term.sendInput(MessageFormat.format("acs logcat {0}\n", appName));
	}

}
