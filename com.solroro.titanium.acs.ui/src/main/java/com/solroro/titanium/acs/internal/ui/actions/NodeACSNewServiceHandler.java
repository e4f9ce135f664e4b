/*
 * Creates Node.ACS content for the selected project. If the project already has the Node.ACS
 * nature, it asks for a method name and adds that method; otherwise it asks for a service name and
 * creates a new app. Both branches leave their outcome in one IStatus, and a thrown CoreException
 * is turned into its status. A single check at the end then either shows an error dialog or opens
 * the main services file in an editor. A cancelled dialog leaves the status OK, so the main file
 * is still opened.
 */
package com.solroro.titanium.acs.internal.ui.actions;

import com.solroro.titanium.acs.core.INodeACSManager;
import com.solroro.titanium.acs.ui.ACSUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ProcessStatus;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class NodeACSNewServiceHandler extends NodeACSAbstractHandler {

	/**
	 * Path of the main services file relative to the service directory; both the dirty check and
	 * openMainFiles append it to the manager's service location.
	 */
	private static final String MAIN_SERVICE_FILE = "controllers/services.js"; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IResource selection = UIUtils.getSelectedResource(((IEvaluationContext) event.getApplicationContext()));
		if (selection == null) {
			return null;
		}
		IStatus result = Status.OK_STATUS;
		IProject project = selection.getProject();

		try {
			// Accepts any text, empty included, so the dialog never disables its OK button and
			// whatever was typed reaches the manager.
			IInputValidator inputValidator = new IInputValidator() {
				public String isValid(String newText) {
					return null;
				}
			};
			INodeACSManager manager = getNodeACSManager();
			if (project.hasNature("com.solroro.titanium.acs.core.nodejsnature")) { //$NON-NLS-1$
				// Existing project, create a service!
				InputDialog dialog = new InputDialog(UIUtils.getActiveShell(),
						Messages.ACSNewServiceHandler_MethodDialog_Title,
						Messages.ACSNewServiceHandler_MethodDialog_Description,
						Messages.ACSNewServiceHandler_MethodDialog_DefaultValue, inputValidator);
				if (dialog.open() == Window.OK) {
					String methodName = dialog.getValue();
					// Check if main service file is dirty! If so we need to save it before adding content
					IPath serviceDir = manager.getServiceLocation(project);
					IPath servicePath = serviceDir.append(MAIN_SERVICE_FILE);
					IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(servicePath);
					// When the file is not found in the workspace or does not exist, no save
					// prompt is shown and addMethod still runs.
					if (file != null && file.exists()) {
						IWorkbenchPage page = UIUtils.getActivePage();
						IEditorPart editor = page.findEditor(new FileEditorInput(file));
						if (editor != null && editor.isDirty()) {
							// Prompt for save?
							boolean doSave = MessageDialog.openQuestion(UIUtils.getActiveShell(),
									Messages.NodeACSNewServiceHandler_Confirm_Title, MessageFormat.format(
											Messages.NodeACSNewServiceHandler_Confirm_Message, file.getName()));
							// If the user declines, the save is skipped and the method is still
							// added.
							if (doSave) {
								editor.doSave(new NullProgressMonitor());
							}
						}
					}
					result = manager.addMethod(project, methodName);
				}
			} else {
				// Prompt user for service name!
				InputDialog dialog = new InputDialog(UIUtils.getActiveShell(),
						Messages.NodeACSNewServiceHandler_ServiceDialog_Title,
						Messages.NodeACSNewServiceHandler_ServiceDialog_Description, project.getName(), inputValidator);
				// In this branch the project name is offered as the default service name.
				if (dialog.open() == Window.OK) {
					String serviceName = dialog.getValue();
					// create the service
					result = manager.createApp(project, serviceName, new NullProgressMonitor());
				}
			}
		} catch (CoreException e) {
			// A CoreException, for example from hasNature, becomes the result so that it is
			// reported through the same error dialog below.
			result = e.getStatus();
		}
		if (!result.isOK()) {
			// For a process status, the dialog is given the status built from captured standard
			// error rather than the generic one.
			if (result instanceof ProcessStatus) {
				ProcessStatus status = (ProcessStatus) result;
				result = status.getStdErrStatus();
			}
			ErrorDialog
					.openError(UIUtils.getActiveShell(), Messages.ACSNewServiceHandler_ErrorDialogTitle,
							Messages.ACSNewServiceHandler_ErrorDialogDescription, result);
		} else {
			// open main file in editor
			openMainFiles(project);
		}

		return null;
	}

	/**
	 * Open the main service file of the project in an editor.
	 * 
	 * @param project
	 */
	private void openMainFiles(IProject project) {
		// Without an active page there is nowhere to open an editor, so the method returns
		// quietly.
		IWorkbenchPage page = UIUtils.getActivePage();
		if (page == null) {
			return;
		}
		IPath serviceDir = getNodeACSManager().getServiceLocation(project);

		IPath servicePath = serviceDir.append(MAIN_SERVICE_FILE);
		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(servicePath);
		try {
			// Refreshing just this file, at depth zero, syncs the workspace with the file system
			// so that exists() below sees a file that was just created on disk.
			file.refreshLocal(IResource.DEPTH_ZERO, null);
		} catch (CoreException e) {
			// A refresh failure is only logged; the exists check below still decides whether to
			// open the file.
			IdeLog.logError(ACSUIPlugin.getDefault(), e);
		}
		if (file.exists()) {
			try {
				// Opens the file in the default editor for its type; a failure is logged rather
				// than shown to the user.
				IDE.openEditor(page, file);
			} catch (PartInitException e) {
				IdeLog.logError(ACSUIPlugin.getDefault(), MessageFormat.format("Error opening file {0}", file), e); //$NON-NLS-1$
			}
		}
	}
}
