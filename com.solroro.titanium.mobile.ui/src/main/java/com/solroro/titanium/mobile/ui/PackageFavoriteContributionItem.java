/*
 * Fills a menu, each time it opens, with run launches for the project of the current selection:
 * first the matching favorite configurations, then up to five matching entries from the run
 * history, with a separator before each group that has any entries. The workbench must call
 * initialize before fill, because fill reads the selection through the stored service locator. A
 * configuration matches when its type id contains both "titanium" and "packager" and its
 * ATTR_PROJECT_NAME attribute equals the selected project's name.
 */
package com.solroro.titanium.mobile.ui;

import com.aptana.ui.util.UIUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationManager;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchHistory;
import org.eclipse.debug.ui.actions.LaunchAction;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.menus.IWorkbenchContribution;
import org.eclipse.ui.services.IEvaluationService;
import org.eclipse.ui.services.IServiceLocator;

public class PackageFavoriteContributionItem extends ContributionItem implements IWorkbenchContribution
{

	/**
	 * Run launch group whose favorites and history supply the menu entries.
	 */
	private static final String LAUNCH_GROUP_ID = "org.eclipse.debug.ui.launchGroup.run"; //$NON-NLS-1$
	/**
	 * A configuration type id must contain both this substring and TYPE_TITANIUM to count as
	 * packaging.
	 */
	private static final String TYPE_PACKAGER = "packager"; //$NON-NLS-1$
	private static final String TYPE_TITANIUM = "titanium"; //$NON-NLS-1$

	private IServiceLocator serviceLocator;

	public PackageFavoriteContributionItem()
	{
		super();
	}

	public PackageFavoriteContributionItem(String id)
	{
		super(id);
	}

	@Override
	public void fill(Menu menu, int index)
	{
		String selectedProject = getSelectedProjectName();
		// With no selected resource, nothing is added, not even separators.
		if (selectedProject == null) return;
		
		LaunchConfigurationManager configurationManager = DebugUIPlugin.getDefault().getLaunchConfigurationManager();
		LaunchHistory launchHistory = configurationManager.getLaunchHistory(LAUNCH_GROUP_ID);
		ILaunchConfiguration[] favorites = LaunchConfigurationManager.filterConfigs(launchHistory
				.getFavorites());
		// found makes the separator appear once, before the first matching favorite, and not at
		// all when no favorite matches.
		boolean found = false;
		for (ILaunchConfiguration launch : favorites)
		{
			if (!isConfigurationForGroup(launch, selectedProject))
			{
				continue;
			}
			if (!found)
			{
				// Add a separator before the first favorite
				new MenuItem(menu, SWT.SEPARATOR);
				found = true;
			}
			// Each entry is a run-mode LaunchAction wrapped in an ActionContributionItem; an index
			// of -1 appends it to the end of the menu.
			LaunchAction action = new LaunchAction(launch, "run"); //$NON-NLS-1$
			ContributionItem item = new ActionContributionItem(action);
			item.fill(menu, -1);
		}

		ILaunchConfiguration[] historyList = LaunchConfigurationManager
				.filterConfigs(launchHistory.getHistory());
		// count caps the history part at five matching entries, and skipped entries don't count;
		// with seven matches, the last two are left out.
		int count = 0;
		for (ILaunchConfiguration launch : historyList)
		{
			if (count >= 5)
			{
				break;
			}
			if (!isConfigurationForGroup(launch, selectedProject))
			{
				continue;
			}
			if (count == 0)
			{
				// Add a separator before the first history item
				new MenuItem(menu, SWT.SEPARATOR);
			}
			LaunchAction action = new LaunchAction(launch, "run"); //$NON-NLS-1$
			ContributionItem item = new ActionContributionItem(action);
			item.fill(menu, -1);
			count++;
		}
	}

	/**
	 * The workbench fills the item again each time the menu opens only when it is dynamic.
	 */
	@Override
	public boolean isDynamic()
	{
		return true;
	}

	public void initialize(IServiceLocator serviceLocator)
	{
		// Stored for getSelectedProjectName; the workbench supplies it through the
		// IWorkbenchContribution interface.
		this.serviceLocator = serviceLocator;
	}

	/**
	 * isConfigurationForGroup
	 * 
	 * @param launchConfig
	 * @param selectedProjectName
	 * @return
	 */
	private boolean isConfigurationForGroup(ILaunchConfiguration launchConfig, String selectedProjectName)
	{
		try
		{
			// A CoreException from the type or attribute lookup counts as not matching.
			ILaunchConfigurationType type = launchConfig.getType();
			String typeId = type.getIdentifier();
			if (typeId != null && typeId.indexOf(TYPE_TITANIUM) >= 0 && typeId.indexOf(TYPE_PACKAGER) >= 0)
			{
				// A configuration without the attribute gets an empty name, which matches no
				// selected project name.
				String projectName = launchConfig.getAttribute("ATTR_PROJECT_NAME", //$NON-NLS-1$
						""); //$NON-NLS-1$
				return selectedProjectName.equals(projectName);
			}
			return false;
		}
		catch (CoreException e)
		{
			return false;
		}
	}

	/**
	 * getSelectedProjectName
	 * 
	 * @return
	 */
	private String getSelectedProjectName()
	{
		// The evaluation service's current state holds the workbench selection, from which the
		// selected resource and then its project name are taken. It returns null when there is no
		// service or no selected resource.
		IEvaluationService service = (IEvaluationService) serviceLocator.getService(IEvaluationService.class);
		if (service != null)
		{
			IResource resource = UIUtils.getSelectedResource(service.getCurrentState());
			if (resource != null)
			{
				return resource.getProject().getName();
			}
		}
		return null;
	}
}
