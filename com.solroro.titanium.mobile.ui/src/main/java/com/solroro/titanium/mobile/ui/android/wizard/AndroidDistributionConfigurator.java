/*
 * Connects the distribution wizard to Android packaging. It builds the wizard page over a shared
 * AndroidDistributionConfiguration, saves the page's values back into it, and runs packaging from
 * it. With no progress monitor it launches a packager configuration in the foreground. With a
 * monitor it runs the packaging process directly and turns a non-zero exit code into an error
 * status. createConfigurationWizardPages must run before saveConfiguration, because it sets
 * mainPage.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.android.launch.AndroidLaunchConfigurationUIUtil;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IOUtil;
import com.aptana.ui.util.UIUtils;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.dialogs.PreferencesUtil;

/*
 * Contains and controls IPlatformBuildConfigurator to the client side
 * 
 */
public class AndroidDistributionConfigurator implements
		IPlatformBuildConfigurator {

	/**
	 * The same object backs the wizard page, the packager launch configuration and the output
	 * path.
	 */
	AndroidDistributionConfiguration androidConfiguration;
	AndroidPackagingPage mainPage;

	public AndroidDistributionConfigurator(IProject project) {
		this.androidConfiguration = new AndroidDistributionConfiguration(
				project);
	}

	/**
	 * Package-private so a ready configuration can be supplied instead of one built from a
	 * project.
	 */
	AndroidDistributionConfigurator(
			AndroidDistributionConfiguration androidConfiguration) {
		this.androidConfiguration = androidConfiguration;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator
	 * #createConfigurationWizardPages()
	 */
	@Override
	public IWizardPage[] createConfigurationWizardPages() {
		// Each call replaces mainPage with a new page, and saveConfiguration uses the most recent
		// one.
		mainPage = new AndroidPackagingPage(androidConfiguration,
				"com.solroro.titanium.mobile.ui.android.packager.launchConfigurationType"); //$NON-NLS-1$
		return new IWizardPage[] { mainPage };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator
	 * #saveConfiguration()
	 */
	@Override
	public void saveConfiguration() {
		mainPage.saveValuesForProject();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator
	 * #buildConfiguration(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus buildConfiguration(IProgressMonitor monitor) {
		IStatus buildStatus = Status.OK_STATUS;
		// do normal build if progress monitor doesn't exist
		if (monitor == null) {
			// Without an Android SDK the Android preference page opens first, and the build
			// returns CANCEL rather than ERROR.
			if (androidConfiguration.getSdkEntity() == null) {
				// The filter limits the dialog to the Android SDK page.
				PreferenceDialog preferenceDialog = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(), "com.solroro.titanium.android.preference.page", new String[]{"com.solroro.titanium.android.preference.page"}, null, PreferencesUtil.OPTION_FILTER_LOCKED); //$NON-NLS-1$ //$NON-NLS-2$
				preferenceDialog.open();
				IdeLog.logError(MobilePlugin.getDefault(),
						Messages.AndroidDistributionConfigurator_No_SDK_Error_msg,
						"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				return new Status(IStatus.CANCEL,
						"com.solroro.titanium.core", //$NON-NLS-1$
						Messages.AndroidDistributionConfigurator_No_SDK_Error_msg);
			}
			try {
				ILaunchConfiguration launchConfig = AndroidLaunchConfigurationUIUtil
						.createPackagerLaunchConfiguration(androidConfiguration);
				// Errors from the launch itself are not reflected in buildStatus. Only a
				// CoreException from creating or starting it is.
				DebugUIPlugin.launchInForeground(launchConfig,
						ILaunchManager.RUN_MODE);
			} catch (CoreException e) {
				IdeLog.logError(
						MobilePlugin.getDefault(),
						Messages.DistributeAndroidWizard_LaunchConfiguration_Error,
						e, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				buildStatus = new Status(
						IStatus.ERROR,
						"com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.DistributeAndroidWizard_LaunchConfiguration_Error,
						e);
			}
		} else {
			try {
				ILaunchConfiguration launchConfig = AndroidLaunchConfigurationUIUtil
						.createPackagerLaunchConfiguration(androidConfiguration);
				Process process = AndroidLaunchConfigurationUtil
						.runAndroidPackagingProcess(launchConfig, monitor);
				monitor.beginTask(com.solroro.titanium.mobile.android.launching.Messages.AndroidPackagerLaunchConfigurationDelegate_CreatingDistribution_Message, IProgressMonitor.UNKNOWN);
				// Both streams are read to the end, the error stream beside the output, before the
				// exit code is collected.
				CompletableFuture<String> errorReader = CompletableFuture
						.supplyAsync(() -> IOUtil.read(process.getErrorStream()));
				String output = IOUtil.read(process.getInputStream());
				String error = errorReader.join();
				// waitFor comes after both reads complete, so the exit code is taken from a
				// process whose output has been fully read.
				int result = process.waitFor();
				if (result != 0) {
					buildStatus = new Status(
							IStatus.ERROR,
							"com.solroro.titanium.mobile", //$NON-NLS-1$
							((error != null) ? error : output));

				}
			} catch (Exception e) {
				IdeLog.logError(
						MobilePlugin.getDefault(),
						Messages.DistributeAndroidWizard_LaunchConfiguration_Error,
						e, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				buildStatus = new Status(
						IStatus.ERROR,
						"com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.DistributeAndroidWizard_LaunchConfiguration_Error,
						e);
			}
		}
		return buildStatus;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator
	 * #getBuildOutputLocation()
	 */
	@Override
	public IPath getBuildOutputLocation() {
		// Derives the artifact path from the project and the user's distribution folder.
		return AndroidLaunchConfigurationUtil.computeAndroidBuildOutputPath(
				androidConfiguration.getTiProject(),
				Path.fromOSString(androidConfiguration
						.getDistributionLocation()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator
	 * #getConfiguration()
	 */
	@Override
	public Object getConfiguration() {
		return this.androidConfiguration;
	}

}
