/*
 * Configures the explorer's run button with its ids, icons, tooltip, run mode and run launch
 * group, and builds its menu through the base class. isEnabled turns the button on for an
 * accessible selected project that has the nature of any platform type. It turns the button off
 * when reading natures throws, and otherwise defers to the inherited check. Favorites and history
 * are narrowed further by dropping configurations whose type id contains "packager".
 */
package com.solroro.titanium.ui.ide.navigator;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.platform.IPlatformTypeConfigurator;
import com.solroro.titanium.core.platform.PlatformConfiguratorManager;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.swt.graphics.Image;

/**
 * Adds a drop down menu item for recent launch configurations.<br>
 * 
 *
 */
@SuppressWarnings("restriction")
public class RunActionProvider extends AbstractLaunchActionProvider {

	/**
	 * Substring looked for in configuration type ids; types that contain it are left out of this
	 * menu's favorites and history.
	 */
	private static final String TYPE_PACKAGER = "packager";  //$NON-NLS-1$

	public static final String ID = "com.solroro.titanium.ui.ide.navigator.LaunchAction"; //$NON-NLS-1$

	public static final String MENU_ID = "com.aptana.explorer.run"; //$NON-NLS-1$

	private static final String ICON = "icons/run.png"; //$NON-NLS-1$

	private static final String HOT_ICON = "icons/run_hot.png"; //$NON-NLS-1$

	private static final String LAUNCH_GROUP_ID = "org.eclipse.debug.ui.launchGroup.run"; //$NON-NLS-1$

	public RunActionProvider() {
		super("run", "group.shortcuts"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String getActionId() {
		return ID;
	}

	@Override
	protected Image getImage() {
		return TitaniumUIIDEPlugin.getImage(ICON);
	}

	@Override
	protected Image getHotImage() {
		return TitaniumUIIDEPlugin.getImage(HOT_ICON);
	}

	@Override
	protected String getMenuId() {
		return MENU_ID;
	}

	@Override
	protected String getToolTip() {
		return Messages.LaunchActionProvider_TTP_Launch;
	}

	@Override
	protected boolean isEnabled() {
		IProject project = getSelectedProject();
		if (project != null && project.isAccessible()) {
			try {
				PlatformConfiguratorManager platformManager = getPlatformConfiguratorManager();
				List<String> allPlatformTypes = platformManager.getAllPlatformTypes();

				for (String type : allPlatformTypes) {
					IPlatformTypeConfigurator configurator = platformManager.getPlatformConfiguratorByType(type);

					if (project.hasNature(configurator.getProjectNatureId())) {
						return true;
					}
				}
			} catch (CoreException e) {
				return false;
			}
		}

		return super.isEnabled();
	}

	@Override
	protected String getLaunchGroupId() {
		return LAUNCH_GROUP_ID;
	}

	/**
	 * Builds on the base filter, so a configuration must first be a public Titanium type for the
	 * selected project; a type id containing both "titanium" and "packager" passes the base test
	 * but is rejected here.
	 */
	@Override
	protected boolean isConfigurationForHistoryAndFavoritesGroup(ILaunchConfiguration config,
			String selectedProjectName) {
		if (!super.isConfigurationForHistoryAndFavoritesGroup(config, selectedProjectName)) {
			// not a Titanium configuration for the selected project
			return false;
		}

		try {
			ILaunchConfigurationType type = config.getType();
			String id = type.getIdentifier();
			// hide packager launchers from the run menu
			if (id != null && id.indexOf(TYPE_PACKAGER) < 0) {
				return true;
			}
		} catch (CoreException e) {
			return false;
		}
		return false;
	}

	/**
	 * Returns the core plugin's manager; it is protected so a subclass can supply another.
	 */
	protected PlatformConfiguratorManager getPlatformConfiguratorManager() {
		return TitaniumCorePlugin.getDefault().getPlatformConfiguratorManager();
	}
}
