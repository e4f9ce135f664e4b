/*
 * Creates Android emulator launch configurations for the shortcut. It fills in the SDK version,
 * ABI, screen type and process factory from the default Android SDK when one is found, and leaves
 * the SDK-based values null when none is.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class AndroidSimulatorLaunchShortcut extends
		AbstractTitaniumLaunchShortcut {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut
	 * #getLaunchConfigurationTypeId()
	 */
	@Override
	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobile.ui.android.simulator.launchConfigurationType"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut
	 * #setLaunchConfigurationDefaults
	 * (org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	@Override
	protected void setLaunchConfigurationDefaults(
			ILaunchConfigurationWorkingCopy configuration) {
		// With no default SDK, sdk_version, abi and the skins list are all null.
		AndroidSDKEntity sdk = (AndroidSDKEntity) AndroidSDKLocator
				.getDefaultVersion();
		configuration
				.setAttribute(
						"sdk_version", //$NON-NLS-1$
						(sdk != null ? sdk.getVersion() : null));
		configuration.setAttribute("abi", //$NON-NLS-1$
				(sdk != null ? sdk.getABI() : null));
		List<String> skins = (sdk != null ? sdk.getSkins() : null);
		String screenType = AndroidSDKLocator.getDefaultScreenType();
		// A non-empty default screen type wins, then the SDK's first skin, and otherwise null. For
		// example, an empty screen type with skins [A, B] stores A.
		configuration.setAttribute("screen_type", //$NON-NLS-1$
				(!StringUtil.isEmpty(screenType) ? screenType
						: (!CollectionsUtil.isEmpty(skins) ? skins.get(0)
								: null)));
		// Routes the launch's processes through the Android log-level filtering factory.
		configuration
				.setAttribute(
						"process_factory_id", //$NON-NLS-1$
						"com.solroro.titanium.mobile.ui.androidLogLevelFilteringProcessFactory"); //$NON-NLS-1$
	}
}
