// Stand-in for the base IDE's project chooser: a list of the workspace's open projects.
package com.aptana.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ProjectListSelectionDialog extends ElementListSelectionDialog
{
	public ProjectListSelectionDialog(Shell parent)
	{
		super(parent, WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		List<IProject> projects = new ArrayList<IProject>();
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
		{
			if (project.isAccessible())
			{
				projects.add(project);
			}
		}
		setElements(projects.toArray());
		setMultipleSelection(false);
	}
}
