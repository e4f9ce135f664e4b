/*
 * Connects a project's package configuration to the packaging wizard and starts the Tizen
 * packager. The constructor wraps the project in a PlatformPackageConfiguration, which the single
 * wizard page edits. saveConfiguration hands off to that page. buildConfiguration either prompts
 * for an SDK or turns the configuration into a packager launch configuration and launches it. The
 * page field is set only by createConfigurationWizardPages, so saving does nothing until that call
 * has run.
 */
package com.solroro.titanium.tizen.ui.packaging;

import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
import com.solroro.titanium.tizen.core.launch.TizenLaunchConfigurationUtil;
import com.solroro.titanium.tizen.ui.TizenUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class TizenPackageConfigurator implements IPlatformBuildConfigurator
{
	/**
	 * Shared with the wizard page through its constructor; buildConfiguration reads the SDK and
	 * packaging settings from this same object.
	 */
	private PlatformPackageConfiguration configuration;
	private TizenPackagingPage mainPage;

	public TizenPackageConfigurator(IProject project)
	{
		this.configuration = new PlatformPackageConfiguration(project);
	}

	@Override
	public IWizardPage[] createConfigurationWizardPages()
	{
		mainPage = new TizenPackagingPage(configuration);

		return new IWizardPage[] { mainPage };
	}

	@Override
	public void saveConfiguration()
	{
		// Null until createConfigurationWizardPages runs, in which case nothing is saved.
		if (mainPage != null)
		{
			mainPage.saveSettings();
		}
	}

	@Override
	public IStatus buildConfiguration(IProgressMonitor monitor)
	{
		IStatus status = Status.OK_STATUS;

		// Without a configured SDK, packaging cannot run
		if (configuration.getSDKEntity() == null)
		{
			// Prompt for SDK Path
			UIUtils.getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the UI thread because buildConfiguration is called from the wizard's
					// background job. The preference dialog is filtered to the Tizen page alone.
					PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
							UIUtils.getActiveShell(), "com.solroro.titanium.tizen.preference.page", new String[] { "com.solroro.titanium.tizen.preference.page" }, //$NON-NLS-1$
							null, PreferencesUtil.OPTION_FILTER_LOCKED);
					dlg.open();
					IdeLog.logError(TizenUIPlugin.getDefault(), Messages.TizenPackagingPage_No_SDK_Error, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				}
			});
			
			// The error is returned even if the user sets an SDK in the dialog, so packaging has
			// to be started again afterwards.
			return new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", Messages.TizenPackagingPage_No_SDK_Error); //$NON-NLS-1$
		}

		try
		{
			// Create an external launch configuration and launch it
			final ILaunchConfiguration launchConfiguration = TizenLaunchConfigurationUtil.createPackagerLaunchConfiguration(configuration);
			// Runs in the background, so an OK status only means the launch started, not that
			// packaging succeeded. It is started from the UI thread, which it needs.
			UIUtils.getDisplay().syncExec(() -> DebugUIPlugin.launchInBackground(launchConfiguration, ILaunchManager.RUN_MODE));
		}
		catch (CoreException e)
		{
			// A failure to create the launch configuration is logged and also returned, so the job
			// finishes with an error status.
			IdeLog.logError(TizenUIPlugin.getDefault(), Messages.TizenPackageConfigurator_launchConfigurationError, e, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
			status = new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", Messages.TizenPackageConfigurator_launchConfigurationError, e); //$NON-NLS-1$
		}

		return status;
	}

	public IPath getBuildOutputLocation()
	{
		// No build output location is given for Tizen packaging, so callers receive null.
		return null;
	}

	public String getDistributionOutputLocation()
	{
		// Comes from the shared configuration rather than from the page.
		return configuration.getDistributionLocation();
	}

}
