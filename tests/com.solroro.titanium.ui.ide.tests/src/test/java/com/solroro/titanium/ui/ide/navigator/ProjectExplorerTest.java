/*
 * Checks two things in the Project Explorer for a project with the mobile nature. The first is
 * that its build folder is filtered out of the tree while Resources shows. The second is that the
 * toolbar's Run drop-down is enabled and offers an Android Emulator entry. The project and both
 * folders are created first; the view is then shown, refreshed and expanded one level, and the SWT
 * tree items are read directly.
 */
package com.solroro.titanium.ui.ide.navigator;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.jupiter.api.Test;

/**
 * The Run drop-down and the build folder filter in the Project Explorer, which stands in for the
 * base IDE's App Explorer.
 */
class ProjectExplorerTest
{
	@Test
	void theRunDropDownListsTheAndroidShortcutAndTheBuildFolderIsHidden() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Explored"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("Explored"); //$NON-NLS-1$
		description.setNatureIds(new String[] { "com.solroro.titanium.mobile.nature" }); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
		// One folder is expected hidden and one shown, so the assertions prove a filter rather
		// than an empty tree.
		project.getFolder("build").create(true, true, null); //$NON-NLS-1$
		project.getFolder("Resources").create(true, true, null); //$NON-NLS-1$

		CommonNavigator explorer = (CommonNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		explorer.getCommonViewer().refresh();
		explorer.selectReveal(new StructuredSelection(project));
		// Expanding one level makes the viewer create the project's child items, which are read
		// from the SWT tree below.
		explorer.getCommonViewer().expandToLevel(project, 1);

		List<String> children = new ArrayList<String>();
		// Collects the direct children of every top-level item, so other projects in the workspace
		// also add names to the list.
		for (TreeItem item : explorer.getCommonViewer().getTree().getItems())
		{
			for (TreeItem child : item.getItems())
			{
				children.add(child.getText());
			}
		}
		assertTrue(children.contains("Resources"), children.toString()); //$NON-NLS-1$
		assertFalse(children.contains("build"), children.toString()); //$NON-NLS-1$

		ActionContributionItem run = (ActionContributionItem) explorer.getViewSite().getActionBars()
				.getToolBarManager().find(RunActionProvider.ID);
		assertTrue(run.getAction().isEnabled());
		Menu menu = run.getAction().getMenuCreator().getMenu(explorer.getCommonViewer().getControl());
		// Sends Show, as opening the drop-down would, before the items are read.
		menu.notifyListeners(org.eclipse.swt.SWT.Show, new org.eclipse.swt.widgets.Event());
		List<String> items = new ArrayList<String>();
		for (MenuItem item : menu.getItems())
		{
			items.add(item.getText());
		}
		assertTrue(items.contains("Android Emulator"), items.toString()); //$NON-NLS-1$
		project.delete(true, null);
	}
}
