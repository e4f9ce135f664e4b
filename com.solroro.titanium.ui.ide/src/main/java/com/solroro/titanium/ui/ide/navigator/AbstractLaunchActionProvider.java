/*
 * Builds the drop-down menu of an explorer launch button for one launch mode. fillMenu takes the
 * first selected element and adapts it to a resource. It collects the Titanium launch shortcuts
 * for that resource that support the mode, splits them into device/install shortcuts and the rest,
 * and sorts each list case-insensitively by label. It then appends the favorites and up to five
 * recent launch configurations for the selected project, each passed through
 * isConfigurationForHistoryAndFavoritesGroup, which subclasses may narrow. Subclasses supply the
 * mode, the menu group for plain shortcuts and the launch group id that decides which history is
 * read.
 */
package com.solroro.titanium.ui.ide.navigator;

import com.aptana.explorer.navigator.actions.ExplorerActionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.actions.LaunchShortcutAction;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchHistory;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchShortcutExtension;
import org.eclipse.debug.ui.actions.LaunchAction;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Adds drop down menu items for recent launches (run and debug).
 */
public abstract class AbstractLaunchActionProvider extends ExplorerActionProvider
{

	private static final String GROUP_HISTORY = "group.history"; //$NON-NLS-1$

	private static final String GROUP_FAVORITE = "group.favorites"; //$NON-NLS-1$

	/**
	 * Group for device and install shortcuts; unlike the favorites and history groups, no marker
	 * is created for it before appending, so the menu needs to contain this group already.
	 */
	private static final String GROUP_INSTALL = "group.install"; //$NON-NLS-1$

	/**
	 * Launch mode such as "run" or "debug"; shortcuts that don't list it are skipped, and every
	 * created action launches in it.
	 */
	private final String mode;

	/**
	 * Menu group for the non-device shortcuts; when null they are added at the end of the menu
	 * instead of into a group.
	 */
	private final String menuGroup;

	public AbstractLaunchActionProvider(String mode, String menuGroup)
	{
		this.mode = mode;
		this.menuGroup = menuGroup;
	}

	/**
	 * Add the launch shortcuts and any favorite and recent launch configurations as menu items.
	 * 
	 * @param menuManager
	 */
	@Override
	protected void fillMenu(MenuManager menuManager)
	{
		ISelectionProvider selectionProvider = getPartSite().getSelectionProvider();
		ISelection selection = selectionProvider.getSelection();

		if (selection instanceof IStructuredSelection && !selection.isEmpty())
		{
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof IAdaptable)
			{
				// Only selections that adapt to a resource produce entries; an empty selection, a
				// non-structured one, or an element without a resource leaves the menu untouched.
				IResource resource = (IResource) ((IAdaptable) element).getAdapter(IResource.class);
				if (resource != null)
				{

					// get project-specific launch shortcuts
					List<IAction> titaniumLaunches = new ArrayList<IAction>();
					List<IAction> deviceLaunches = new ArrayList<IAction>();
					LaunchConfigurationManager manager = DebugUIPlugin.getDefault()
							.getLaunchConfigurationManager();
					Iterator i = manager.getLaunchShortcuts(resource).iterator();
					while (i.hasNext())
					{
						LaunchShortcutExtension shortcut = (LaunchShortcutExtension) i.next();
						// A shortcut qualifies when it supports this mode and its id contains
						// "titanium"; if the id also contains "device." or "install." it goes to
						// the device list, and any other qualifying shortcut goes to the main
						// list.
						if (shortcut.getModes().contains(mode) && shortcut.getId().indexOf("titanium") >= 0) //$NON-NLS-1$
						{
							if (shortcut.getId().contains("device.") || shortcut.getId().contains("install.")) //$NON-NLS-1$ //$NON-NLS-2$
							{
								deviceLaunches.add(new LaunchShortcutAction(mode, shortcut));
							}
							else
							{
								titaniumLaunches.add(new LaunchShortcutAction(mode, shortcut));
							}
						}
					}

					// sort the launch shortcuts alphabetically by name
					Collections.sort(titaniumLaunches, new Comparator<IAction>()
					{
						public int compare(IAction o1, IAction o2)
						{
							return o1.getText().compareToIgnoreCase(o2.getText());
						}
					});
					Collections.sort(deviceLaunches, new Comparator<IAction>()
					{
						public int compare(IAction o1, IAction o2)
						{
							return o1.getText().compareToIgnoreCase(o2.getText());
						}
					});
					// add the launch shortcuts to the menu
					for (IAction action : titaniumLaunches)
					{
						if (this.menuGroup != null)
						{
							// The marker is added only on first use, so later actions append to
							// the same group rather than creating duplicate markers.
							IContributionItem item = menuManager.find(this.menuGroup);
							if (item == null)
							{
								menuManager.add(new GroupMarker(this.menuGroup));
							}
							menuManager.appendToGroup(this.menuGroup, action);
						}
						else
						{
							menuManager.add(action);
						}
					}
					for (IAction action : deviceLaunches)
					{
						menuManager.appendToGroup(GROUP_INSTALL, action);
					}

					// Add Favorites and History
					LaunchHistory hist = manager.getLaunchHistory(getLaunchGroupId());
					String selectedProjectName = resource.getProject().getName();
					for (ILaunchConfiguration config : LaunchConfigurationManager.filterConfigs(hist.getFavorites()))
					{
						if (isConfigurationForHistoryAndFavoritesGroup(config, selectedProjectName))
						{
							IContributionItem item = menuManager.find(GROUP_FAVORITE);
							if (item == null)
							{
								menuManager.add(new GroupMarker(GROUP_FAVORITE));
							}
							menuManager.appendToGroup(GROUP_FAVORITE, new LaunchAction(config, mode));
						}
					}

					// Caps recent entries at five; only configurations that pass the filter
					// increase the count, so rejected ones don't use up slots.
					int count = 0;
					for (ILaunchConfiguration config : LaunchConfigurationManager.filterConfigs(hist.getHistory()))
					{
						if (count >= 5)
							break;
						if (isConfigurationForHistoryAndFavoritesGroup(config, selectedProjectName))
						{
							IContributionItem item = menuManager.find(GROUP_HISTORY);
							if (item == null)
							{
								menuManager.add(new GroupMarker(GROUP_HISTORY));
							}
							menuManager.appendToGroup(GROUP_HISTORY, new LaunchAction(config, mode));
							count++;
						}
					}
				}
			}
		}
	}

	/**
	 * Id of the launch group whose favorites and history fill the menu.
	 */
	protected abstract String getLaunchGroupId();

	/**
	 * Accepts a configuration only when its type id contains "titanium", the type is public, and
	 * its ATTR_PROJECT_NAME attribute equals the selected project name; a missing attribute reads
	 * as an empty string, and a CoreException while reading drops the configuration.
	 */
	protected boolean isConfigurationForHistoryAndFavoritesGroup(ILaunchConfiguration config,
			String selectedProjectName)
	{
		try
		{
			ILaunchConfigurationType type = config.getType();
			String id = type.getIdentifier();
			if (id == null || id.indexOf("titanium") < 0 || !type.isPublic()) //$NON-NLS-1$
			{
				return false;
			}
			String projectName = config.getAttribute("ATTR_PROJECT_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
			return selectedProjectName.equals(projectName);

		}
		catch (CoreException e)
		{
			// Error reading ILaunchConfiguration - this is ok, just ignore the configuration
			return false;
		}
	}
}
