/*
 * Launch shortcut for installing on a BlackBerry device. createLaunchConfiguration does not build
 * a configuration itself; it opens the run-on-device wizard and returns null.
 * setLaunchConfigurationDefaults fills a working copy with the version and path of the latest
 * located SDK, and with the debug token, device IP and device password from the BlackBerry tools.
 * It also turns on output capture and marks the configuration private.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.blackberry.wizard.BlackBerryRunOnDeviceWizard;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("all")
public class BlackberryDeviceLaunchShortcut extends AbstractTitaniumLaunchShortcut {

	protected String getLaunchConfigurationTypeId() {
		return "com.solroro.titanium.mobile.blackberry.installer.launchConfigurationType"; //$NON-NLS-1$
	}

	protected ILaunchConfiguration createLaunchConfiguration(IResource resource) throws CoreException {
		BlackBerryRunOnDeviceWizard wizard = new BlackBerryRunOnDeviceWizard();
		WizardDialog dialog = new WizardDialog(UIUtils.getActiveShell(), wizard);
		// Sets a fixed page size of 450 by 330 for the wizard pages.
		dialog.setPageSize(450, 330);
		dialog.setHelpAvailable(false);
		IResource selection = UIUtils.getSelectedResource();
		// The wizard is given the selection only when a resource is selected; otherwise it opens
		// without init.
		if (selection != null) {
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(
					selection));
		}
		dialog.open();
		// Returns null after the dialog closes, and no result from the wizard is passed back to
		// the caller.
		return null;
	}

	protected void setLaunchConfigurationDefaults(
			ILaunchConfigurationWorkingCopy copy) {
		// The locator must have found an SDK here, because sdk is dereferenced directly.
		BlackBerrySDKEntity sdk = (BlackBerrySDKEntity) BlackBerrySDKLocator
				.getInstance().getLatestVersion();
		copy.setAttribute("sdk_version", sdk.getVersion()); //$NON-NLS-1$
		copy.setAttribute("blackberry_ndk_path", sdk.getPath().toString()); //$NON-NLS-1$
		String debugToken = BlackBerrySDKTools.getDebugTokenPath();
		String deviceIP = BlackBerrySDKTools.getDeviceIP();
		String password = BlackBerrySDKTools.getDevicePassword();
		copy.setAttribute("blackberry_debug_token", debugToken); //$NON-NLS-1$
		copy.setAttribute("blackberry_device_ip", deviceIP); //$NON-NLS-1$
		// The device password is stored through the utility, not as a plain attribute like the
		// values above.
		BlackBerryLaunchConfigurationUtil.setDevicePassword(copy, password);
		copy.setAttribute(
				"org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
		// Private configurations are hidden from the launch dialog lists and the launch history.
		copy.setAttribute(IDebugUIConstants.ATTR_PRIVATE, true);
	}

}
