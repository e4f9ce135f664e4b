/*
 * Lets the Titanium launch shortcut create MobileWeb emulator launch configurations by giving
 * their type id and filling new working copies with default emulator settings and the preferred
 * preview server.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobileweb.core.preferences.MobilePreferenceUtil;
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
		return IMobileWebLaunchConfigurationUIConstants.ID_MOBILEWEB_EMULATOR_LAUNCH_CONFIGURATION_TYPE;
	}

	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy workingCopy)
	{
		// With no default Android SDK, no sdk_version, abi or screen_type attribute is written.
		AndroidSDKEntity sdkEntity = (AndroidSDKEntity) AndroidSDKLocator.getDefaultVersion();
		if (sdkEntity != null)
		{
			workingCopy.setAttribute("sdk_version", (sdkEntity != null) ? sdkEntity.getVersion() : null); //$NON-NLS-1$
			workingCopy.setAttribute("abi", (sdkEntity != null) ? sdkEntity.getABI() : null); //$NON-NLS-1$
			List<String> skins = (sdkEntity != null) ? sdkEntity.getSkins() : null;
			String defaultScreenType = AndroidSDKLocator.getDefaultScreenType();
			// Prefers the default screen type, then the SDK's first skin, then null; for example
			// an empty default with skins [WVGA800, HVGA] yields WVGA800.
			workingCopy.setAttribute("screen_type", //$NON-NLS-1$
					!StringUtil.isEmpty(defaultScreenType) ? defaultScreenType : (!CollectionsUtil.isEmpty(skins)) ? skins.get(0) : null);
		}
		// Set the preferred preview server, if any
		IServer server = MobilePreferenceUtil.getMobileWebPreviewServer();
		// A null value leaves the attribute unset, so the delegate reads an empty server name and
		// uses the built-in server.
		workingCopy.setAttribute(IMobileWebLaunchConfigurationUIConstants.CONFIGURATION_MOBILEWEB_PREVIEW_SERVER,
				(server == null) ? null : server.getName());
	}

}
