/*
 * Implements the platform build step for BlackBerry packaging. It creates the packaging wizard
 * page around a per-project configuration, saves that page's settings on request, and runs a
 * packager launch configuration. buildConfiguration checks for an SDK entity first; when none is
 * set, it opens the BlackBerry preference page and returns CANCEL without launching. The page and
 * the build step share one configuration object, and saveConfiguration acts only after
 * createConfigurationWizardPages has built the page.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryConfiguration;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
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

public class BlackBerryPackageConfigurator implements IPlatformBuildConfigurator
{

	/**
	 * Created once per project and passed to the page, which works on this same instance.
	 */
	private BlackBerryConfiguration configuration;
	private BlackBerryPackagingPage mainPage;

	public BlackBerryPackageConfigurator(IProject project)
	{
		this.configuration = new BlackBerryConfiguration(project);
	}

	@Override
	public IWizardPage[] createConfigurationWizardPages()
	{
		mainPage = new BlackBerryPackagingPage(configuration);
		return new IWizardPage[] { mainPage };
	}

	@Override
	public void saveConfiguration()
	{
		// A null page means no wizard pages were requested yet, so there are no settings to save.
		if (mainPage != null)
		{
			mainPage.saveSettings();
		}
	}

	@Override
	public IStatus buildConfiguration(IProgressMonitor monitor)
	{
		IStatus status = Status.OK_STATUS;
		// The preference dialog limits its tree to the BlackBerry page through the displayed ids.
		// Whatever the user does there, CANCEL is returned and nothing is packaged.
		if (configuration.getSDKEntity() == null)
		{
			// No SDK configured: open the BlackBerry preference page
			PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(),
					"com.solroro.titanium.blackberry.preference.page", //$NON-NLS-1$
					new String[] { "com.solroro.titanium.blackberry.preference.page" }, null, //$NON-NLS-1$
					1);
			dlg.open();
			IdeLog
					.logError(MobilePlugin.getDefault(), Messages.BlackBerryPackagingPage_No_SDK_Error,
							"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
			return new Status(IStatus.CANCEL, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
					Messages.BlackBerryPackagingPage_No_SDK_Error);
		}

		try
		{
			ILaunchConfiguration launchConfiguration = BlackBerryLaunchConfigurationUtil
					.createPackagerLaunchConfiguration(configuration);
			// Launches in run mode. A failure to create or launch the configuration becomes an
			// ERROR status that wraps the CoreException.
			DebugUIPlugin.launchInForeground(launchConfiguration, ILaunchManager.RUN_MODE);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), Messages.BlackBerryPackageConfigurator_launchConfigurationError, e,
					"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", Messages.BlackBerryPackageConfigurator_launchConfigurationError, //$NON-NLS-1$
					e);
		}

		return status;
	}

	@Override
	public IPath getBuildOutputLocation()
	{
		// Callers of this interface method get null for every project and configuration.
		return null;
	}
}
