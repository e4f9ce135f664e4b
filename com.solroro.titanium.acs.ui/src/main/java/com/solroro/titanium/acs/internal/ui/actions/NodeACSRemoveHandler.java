/*
 * Removes the Node.ACS service of a project after the user confirms. The resource comes from
 * setSelectedResource when one was given, otherwise from the current selection. The confirmation
 * runs on the display thread and its answer comes back through a one-element array. removeApp then
 * asks the manager to delete the service directory and reports any failure asynchronously on the
 * display thread.
 */
package com.solroro.titanium.acs.internal.ui.actions;

import com.solroro.titanium.acs.core.INodeACSManager;
import com.aptana.core.util.ProcessStatus;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;

public class NodeACSRemoveHandler extends NodeACSAbstractHandler {

	/**
	 * Resource set explicitly by the caller; used instead of the current selection when set.
	 */
	private IResource selectedResource;

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IResource resource = selectedResource;
		if (resource == null) {
			resource = UIUtils.getSelectedResource(((IEvaluationContext) event.getApplicationContext()));
		}
		if (resource != null) {
			IProject project = resource.getProject();
			INodeACSManager manager = getNodeACSManager();
			final IPath serviceDir = manager.getServiceLocation(project);

			// The final array lets the runnable write the answer back; syncExec blocks until the
			// dialog closes, so the value is set before it is read.
			final boolean[] confirm = new boolean[1];
			UIUtils.getDisplay().syncExec(new Runnable() {

				public void run() {
					confirm[0] = MessageDialog.openConfirm(UIUtils.getActiveShell(),
							Messages.NodeACSRemoveHandler_ConfirmTitle, Messages.NodeACSRemoveHandler_ConfirmMsg);
				}
			});
			if (confirm[0]) {
				removeApp(serviceDir);
			}
		}

		return null;
	}

	public void removeApp(IPath serviceDir) {
		final IStatus result = getNodeACSManager().removeApp(serviceDir, false);
		if (!result.isOK()) {
			// asyncExec lets the caller go on without waiting for the error dialog to close.
			UIUtils.getDisplay().asyncExec(new Runnable() {

				public void run() {
					String message;
					if (result instanceof ProcessStatus) {
						message = ((ProcessStatus) result).getStdErr();
					} else {
						message = result.getMessage();
					}
					UIUtils.showErrorMessage(Messages.NodeACSRemoveHandler_ErrorTitle, message);
				}
			});
		}
	}

	public void setSelectedResource(IResource selectedResource) {
		this.selectedResource = selectedResource;
	}
}
