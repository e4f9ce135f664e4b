/*
 * Drives the run-on-device flow for one project's BlackBerry configuration. It supplies the wizard
 * page that edits the configuration, saves that page's settings when asked, and then launches the
 * installer. saveConfiguration has an effect only after createConfigurationWizardPages has built
 * the page. buildConfiguration first requires an SDK entity and sends the user to the BlackBerry
 * preference page when none is set; only when one exists does it create and run an installer
 * launch configuration.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.mobile.blackberry.launching.BlackBerryConfiguration;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class BlackBerryDeviceConfigurator
{

	/**
	 * Built once per project in the constructor and handed to the page, so the page and
	 * buildConfiguration work on the same configuration object.
	 */
	private BlackBerryConfiguration blackberryConfiguration;
	/**
	 * Null until createConfigurationWizardPages runs; each call to that method replaces it with a
	 * new page.
	 */
	private BlackBerryDevicePage mainPage;

	public BlackBerryDeviceConfigurator(IProject project)
	{
		this.blackberryConfiguration = new BlackBerryConfiguration(project);
	}

	public IWizardPage[] createConfigurationWizardPages()
	{
		mainPage = new BlackBerryDevicePage(blackberryConfiguration);
		return new IWizardPage[] { mainPage };
	}

	public void saveConfiguration()
	{
		// Before any page has been created there is nothing to save, so this call does nothing.
		if (mainPage != null)
		{
			mainPage.saveSettings();
		}
	}

	public IStatus buildConfiguration(IProgressMonitor monitor)
	{
		IStatus status = Status.OK_STATUS;
		// Without an SDK no launch is attempted. The preference dialog lets the user set one, but
		// the caller still receives CANCEL, even if an SDK was configured in the dialog.
		if (blackberryConfiguration.getSDKEntity() == null)
		{
			// No SDK configured: open the BlackBerry preference page
			PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(),
					"com.solroro.titanium.blackberry.preference.page", //$NON-NLS-1$
					new String[] { "com.solroro.titanium.blackberry.preference.page" }, null, //$NON-NLS-1$
					1);
			dlg.open();
			IdeLog
					.logError(MobileUIPlugin.getDefault(), Messages.BlackBerryInstallerPage_No_SDK_Error,
							"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
			return new Status(IStatus.CANCEL, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
					Messages.BlackBerryInstallerPage_No_SDK_Error);
		}
		try
		{
			ILaunchConfiguration launchConfiguration = BlackBerryLaunchConfigurationUtil
					.createInstallerLaunchConfiguration(blackberryConfiguration);
			// Runs the installer launch in run mode. A CoreException from creating or launching it
			// becomes an ERROR status that carries the exception; otherwise OK_STATUS is returned.
			DebugUIPlugin.launchInForeground(launchConfiguration, ILaunchManager.RUN_MODE);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobileUIPlugin.getDefault(), Messages.BlackBerryInstallerConfigurator_launchConfigurationError, e,
					"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", Messages.BlackBerryInstallerConfigurator_launchConfigurationError, //$NON-NLS-1$
					e);
		}

		return status;
	}
}
