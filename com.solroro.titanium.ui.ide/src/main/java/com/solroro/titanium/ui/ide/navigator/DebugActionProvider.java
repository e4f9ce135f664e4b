/*
 * Configures the explorer's debug button with its ids, icons, tooltip, debug launch mode and debug
 * launch group, and reuses the base class to build its menu. isEnabled turns the button off when
 * the core plugin reports the debugger turned off, when the selected project's SDK version is
 * below 1.7, or when reading project data throws. It turns the button on for an accessible project
 * that has the nature of any platform type, and otherwise defers to the inherited check.
 */
package com.solroro.titanium.ui.ide.navigator;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.platform.IPlatformTypeConfigurator;
import com.solroro.titanium.core.platform.PlatformConfiguratorManager;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.core.util.VersionUtil;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;

/**
 * Adds a drop down menu item for recent debug configurations.<br>
 * 
 */
public class DebugActionProvider extends AbstractLaunchActionProvider {

	public static final String ID = "com.solroro.titanium.ui.ide.navigator.DebugAction"; //$NON-NLS-1$

	public static final String MENU_ID = "com.aptana.explorer.debug"; //$NON-NLS-1$

	private static final String ICON = "icons/debug.png"; //$NON-NLS-1$

	private static final String HOT_ICON = "icons/debug_hot.png"; //$NON-NLS-1$

	private static final String LAUNCH_GROUP_ID = "org.eclipse.debug.ui.launchGroup.debug"; //$NON-NLS-1$

	@Override
	public String getActionId() {
		return ID;
	}

	public DebugActionProvider() {
		// Debug mode; the plain shortcuts go into the "group.shortcuts" group of the menu.
		super("debug", "group.shortcuts"); //$NON-NLS-1$ //$NON-NLS-2$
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
		return Messages.DebugActionProvider_TTP_Debug;
	}

	@Override
	protected boolean isEnabled() {
		// Disabled while the debugger is turned off
		if (TitaniumCorePlugin.getDefault().hasDebuggerTurnedOff()) {
			return false;
		}

		IProject project = getSelectedProject();
		if (project != null && project.isAccessible()) {
			try {
				SDKEntity sdk = TitaniumMobileSDKTools.getProjectSDK(project);

				// debugging requires SDK 1.7 or later
				if (VersionUtil.compareVersions(sdk.getVersion(), "1.7") < 0) { //$NON-NLS-1$
					return false;
				}

				PlatformConfiguratorManager platformManager = TitaniumCorePlugin.getDefault()
						.getPlatformConfiguratorManager();
				List<String> allPlatformTypes = platformManager.getAllPlatformTypes();

				// Any platform type's nature enables the button; a project with none of them falls
				// through to the inherited check.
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
}
