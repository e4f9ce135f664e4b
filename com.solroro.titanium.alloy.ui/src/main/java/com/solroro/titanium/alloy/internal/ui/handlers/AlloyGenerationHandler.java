/*
 * Opens an Alloy generation dialog for the current selection. It adapts the first selected element
 * to a resource and takes the workspace path of that resource's project app folder. It picks the
 * dialog class by the end of the command id, then initializes the dialog with the resource and
 * opens it.
 */
package com.solroro.titanium.alloy.internal.ui.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

import com.solroro.titanium.alloy.internal.ui.dialogs.AlloyControllerDialog;
import com.solroro.titanium.alloy.internal.ui.dialogs.AlloyMigrationDialog;
import com.solroro.titanium.alloy.internal.ui.dialogs.AlloyModelDialog;
import com.solroro.titanium.alloy.internal.ui.dialogs.AlloyWidgetDialog;
import com.solroro.titanium.alloy.internal.ui.dialogs.BaseAlloyGenerationDialog;

/**
 * Opens the generation dialog that the command names (controller, model, migration or widget) for the project of the
 * selected resource.
 */
public class AlloyGenerationHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event)
	{
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// A selection that is not structured, or whose first element does not adapt to a resource,
		// yields null, and the command does nothing.
		IResource resource = selection instanceof IStructuredSelection
				? Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class)
				: null;
		if (resource == null)
		{
			return null;
		}
		// This is a workspace path, not a file-system path: a project named demo gives /demo/app.
		IPath app = resource.getProject().getFullPath().append("app"); //$NON-NLS-1$
		String id = event.getCommand().getId();
		BaseAlloyGenerationDialog dialog;
		// The id is matched by suffix in this order; any other id, including the controller
		// command, opens the controller dialog.
		if (id.endsWith("Model")) //$NON-NLS-1$
		{
			dialog = new AlloyModelDialog(app);
		}
		else if (id.endsWith("Migration")) //$NON-NLS-1$
		{
			dialog = new AlloyMigrationDialog(app);
		}
		else if (id.endsWith("Widget")) //$NON-NLS-1$
		{
			dialog = new AlloyWidgetDialog(app);
		}
		else
		{
			dialog = new AlloyControllerDialog(app);
		}
		// The dialog is given the selected resource before it opens.
		dialog.init(new StructuredSelection(resource));
		dialog.open();
		return null;
	}
}
