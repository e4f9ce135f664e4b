/*
 * Supplies default attributes when the shortcut creates a mobile web emulator launch
 * configuration. When a default Android SDK version is found, its version, ABI and a screen type
 * are stored. The preview server name from the mobile preferences is stored in every case, or null
 * when no server is set.
 */
package com.solroro.titanium.mobile.ui.mobileweb.launch;

import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.webserver.core.IServer;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MobileWebEmulatorLaunchShortcut extends AbstractTitaniumLaunchShortcut
{

	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.ui.mobileweb.emulator.launchConfigurationType"; //$NON-NLS-1$
	}

	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy config)
	{
		AndroidSDKEntity defaultVersion = (AndroidSDKEntity) AndroidSDKLocator.getDefaultVersion();
		if (defaultVersion != null)
		{
			config.setAttribute("sdk_version", (defaultVersion != null) ? defaultVersion.getVersion() : null); //$NON-NLS-1$
			config.setAttribute("abi",
					(defaultVersion != null) ? defaultVersion.getABI() : null); //$NON-NLS-1$

			List<String> skins = (defaultVersion != null) ? defaultVersion.getSkins() : null;
			String defaultScreenType = AndroidSDKLocator.getDefaultScreenType();

			// The locator's default screen type wins, and otherwise the first skin of the default
			// SDK is used. For example, no default type with skins [A, B] gives A, and neither
			// gives null.
			config.setAttribute("screen_type", !StringUtil.isEmpty(defaultScreenType) ? defaultScreenType //$NON-NLS-1$
					: (!CollectionsUtil.isEmpty(skins)) ? skins.get(0) : null);
		}

		IServer server = MobilePreferenceUtil.getMobileWebPreviewServer();
		config.setAttribute("mobileweb.previewServer", //$NON-NLS-1$
				(server == null) ? null : server.getName());
	}
}
