// Stand-in for the base IDE's App Explorer drop-down buttons: in the platform's Project Explorer, which stands in
// for the App Explorer, each provider puts a drop-down button on the view's toolbar whose menu the provider fills
// (with the menu groups the providers expect) each time it opens, for the project selected in the view.
package com.aptana.explorer.navigator.actions;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public abstract class ExplorerActionProvider extends CommonActionProvider
{
	private IWorkbenchPartSite partSite;
	private IAction dropDown;

	public abstract String getActionId();

	protected abstract Image getImage();

	protected abstract Image getHotImage();

	protected abstract String getMenuId();

	protected abstract String getToolTip();

	protected abstract void fillMenu(MenuManager menuManager);

	@Override
	public void init(ICommonActionExtensionSite site)
	{
		super.init(site);
		if (site.getViewSite() instanceof ICommonViewerWorkbenchSite)
		{
			partSite = ((ICommonViewerWorkbenchSite) site.getViewSite()).getSite();
		}
	}

	protected IWorkbenchPartSite getPartSite()
	{
		return partSite;
	}

	/** Enabled while a project is selected. */
	protected boolean isEnabled()
	{
		return getSelectedProject() != null;
	}

	protected IProject getSelectedProject()
	{
		ISelection selection = (partSite == null) ? null : partSite.getSelectionProvider().getSelection();
		if (selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			IResource resource = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			return (resource == null) ? null : resource.getProject();
		}
		return null;
	}

	@Override
	public void fillActionBars(IActionBars actionBars)
	{
		if (partSite == null)
		{
			return;
		}
		IToolBarManager toolBar = actionBars.getToolBarManager();
		if (dropDown == null)
		{
			dropDown = new Action(getToolTip(), IAction.AS_DROP_DOWN_MENU)
			{
				@Override
				public void run()
				{
					// the button opens its menu
				}
			};
			dropDown.setId(getActionId());
			dropDown.setToolTipText(getToolTip());
			if (getImage() != null)
			{
				dropDown.setImageDescriptor(ImageDescriptor.createFromImage(getHotImage() != null ? getHotImage()
						: getImage()));
				dropDown.setDisabledImageDescriptor(ImageDescriptor.createFromImage(getImage()));
			}
			dropDown.setMenuCreator(new IMenuCreator()
			{
				private MenuManager menuManager;

				public Menu getMenu(Control parent)
				{
					dispose();
					menuManager = new MenuManager(getToolTip(), getMenuId());
					menuManager.add(new Separator("group.shortcuts")); //$NON-NLS-1$
					menuManager.add(new Separator("group.install")); //$NON-NLS-1$
					fillMenu(menuManager);
					return menuManager.createContextMenu(parent);
				}

				public Menu getMenu(Menu parent)
				{
					return null;
				}

				public void dispose()
				{
					if (menuManager != null)
					{
						menuManager.dispose();
						menuManager = null;
					}
				}
			});
		}
		if (toolBar.find(getActionId()) == null)
		{
			toolBar.add(dropDown);
			actionBars.updateActionBars();
		}
		dropDown.setEnabled(isEnabled());
	}
}
