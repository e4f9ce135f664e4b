/*
 * Launch shortcut for the BlackBerry simulator. preLaunchCheck stops the launch unless a simulator
 * IP is configured, and it offers to open the BlackBerry preference page so the user can set one.
 * setLaunchConfigurationDefaults takes sdk_version and the NDK path from the latest located SDK.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.dialogs.PreferencesUtil;

@SuppressWarnings("all")
public class BlackberrySimulatorLaunchShortcut extends
		AbstractTitaniumLaunchShortcut {

	protected String getLaunchConfigurationTypeId() {
		return IBlackBerryLaunchConfigurationUIConstants.ID_BLACKBERRY_SIMULATOR_LAUNCH_CONFIGURATION_TYPE;
	}
	
	@Override
	protected boolean preLaunchCheck(ISelection selection, String mode) {
		// The IP comes from the BlackBerry tools, and an empty value is treated like a missing
		// one.
		String simulatorIP = BlackBerrySDKTools.getSimulatorIP();
		if (StringUtil.isEmpty(simulatorIP)) {
			// No simulator IP address!
			boolean confirm = MessageDialog.openConfirm(UIUtils.getActiveShell(),
					Messages.BlackberrySimulatorLaunchShortcut_missingConfigurationsTitle,
					Messages.BlackberrySimulatorLaunchShortcut_configureSimulatorIpMessage);
			if (confirm) {
				// The preference page opens only after the user confirms.
				PreferenceDialog prefDialog = PreferencesUtil.createPreferenceDialogOn(
						UIUtils.getActiveShell(),
						"com.solroro.titanium.blackberry.preference.page", //$NON-NLS-1$
						new String[] { "com.solroro.titanium.blackberry.preference.page" }, null); //$NON-NLS-1$
				prefDialog.open();
				// Check that the user actually set it. If they didn't, we don't proceed.
				simulatorIP = BlackBerrySDKTools.getSimulatorIP();
				// The IP is read again after the dialog, and the launch goes on only if it is now
				// non-empty; cancelling without setting it returns false.
				return StringUtil.isEmpty(simulatorIP) == false;
			} else {
				// user decided not to configure now - will not proceed
				return false;
			}
		}
		// An IP was already configured, so no dialog is shown.
		return true;
	}

	protected void setLaunchConfigurationDefaults(
			ILaunchConfigurationWorkingCopy copy) {
		// The locator must have found an SDK, because sdk is dereferenced directly.
		BlackBerrySDKEntity sdk = (BlackBerrySDKEntity) BlackBerrySDKLocator
				.getInstance().getLatestVersion();
		
		copy.setAttribute("sdk_version", sdk.getVersion()); //$NON-NLS-1$
		copy.setAttribute("blackberry_ndk_path", sdk.getPath().toString()); //$NON-NLS-1$
	}
}
