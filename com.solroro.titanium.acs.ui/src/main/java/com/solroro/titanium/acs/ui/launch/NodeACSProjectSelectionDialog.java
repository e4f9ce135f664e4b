/*
 * Lists each open workspace project that has the Node.js ACS nature so the user can pick one,
 * using the standard project-selection title and message. The candidates are gathered once, in the
 * constructor, by visiting the direct children of the workspace root.
 */
package com.solroro.titanium.acs.ui.launch;

import com.solroro.titanium.acs.ui.ACSUIPlugin;
import com.aptana.core.logging.IdeLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class NodeACSProjectSelectionDialog extends ElementListSelectionDialog
{
    public NodeACSProjectSelectionDialog(Shell shell)
	{
		super(shell, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		setTitle(com.aptana.ui.dialogs.Messages.ProjectSelectionDialog_Title);
		setMessage(com.aptana.ui.dialogs.Messages.ProjectSelectionDialog_Message);
		final List<Object> list = new ArrayList<Object>();
		try
		{
			ResourcesPlugin.getWorkspace().getRoot().accept(new IResourceProxyVisitor()
			{
				// Returning true only for the root means the visitor goes one level down: projects
				// are seen, their contents never are.
				public boolean visit(IResourceProxy proxy) throws CoreException
				{
					if (proxy.getType() == IResource.ROOT)
					{
						return true;
					}
					// Closed projects are skipped before hasNature, which needs an open project.
					if (proxy.isAccessible())
					{
						IResource resource = proxy.requestResource();
						if (resource instanceof IProject)
						{
                            if (((IProject)resource).hasNature("com.solroro.titanium.acs.core.nodejsnature")) //$NON-NLS-1$
							{
								list.add(resource);
							}
						}
					}
					return false;
				}
			}, 0);
		}
		catch (CoreException e)
		{
			// On failure the error is logged and the dialog offers whatever projects were
			// collected before it.
			IdeLog.logError(ACSUIPlugin.getDefault(), e);
		}
		setElements(list.toArray());
	}
}
