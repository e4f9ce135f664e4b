/*
 * Connects mobileweb packaging to a platform build wizard through one
 * MobileWebPackageConfiguration made for the given project. A packaging page is offered only when
 * the object is built with copyBuildContents true, which the public constructor never does.
 * saveConfiguration pushes that page's settings into the configuration. buildConfiguration turns
 * the configuration into a launch configuration and runs it. Without a page, buildConfiguration
 * does nothing and returns an error status, so createConfigurationWizardPages must have created
 * the page first.
 */
package com.solroro.titanium.mobileweb.ui.wizard;

import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
import com.solroro.titanium.mobileweb.core.MobileWebPackageConfiguration;
import com.solroro.titanium.mobileweb.ui.MobileWebUIPlugin;
import com.solroro.titanium.mobileweb.ui.launch.MobileWebPackagerUtil;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * MobileWebPackageConfigurator
 */
public class MobileWebPackageConfigurator implements IPlatformBuildConfigurator {

	private MobileWebPackagingPage mainPage;
	private MobileWebPackageConfiguration configuration;
	private boolean copyBuildContents;

	public MobileWebPackageConfigurator(IProject project) {
		this(project, false);
	}

	/**
	 * Package-private, so only code in this package can ask for the packaging page.
	 */
	MobileWebPackageConfigurator(IProject project, boolean copyBuildContents) {
		this.configuration = new MobileWebPackageConfiguration(project);
		this.copyBuildContents = copyBuildContents;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#createConfigurationWizardPages()
	 */
	public IWizardPage[] createConfigurationWizardPages() {
		if (this.copyBuildContents) {
			// The page is kept so that saveConfiguration and buildConfiguration can tell it was
			// shown.
			this.mainPage = new MobileWebPackagingPage(this.configuration);
			return new IWizardPage[] { this.mainPage };
		}
		return new IWizardPage[0];
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#saveConfiguration()
	 */
	public void saveConfiguration() {
		if (this.mainPage != null) {
			this.mainPage.saveSettings();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#buildConfiguration(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus buildConfiguration(IProgressMonitor monitor) {
		if (this.mainPage != null) {
			try {
				// create configuration
				ILaunchConfiguration config = MobileWebPackagerUtil.createPackagerLaunchConfiguration(this.configuration);

				if (config != null) {
					// With no monitor the launch runs in the foreground through the debug UI; with
					// a monitor, packaging runs against that monitor.
					if (monitor == null) {
						DebugUIPlugin.launchInForeground(config, ILaunchManager.RUN_MODE);
					} else {
						MobileWebPackagerUtil.packageProject(config, monitor, true);
					}
				}
			} catch (CoreException e) {
				// Failures are logged and their status is returned. A null launch
				// configuration returns OK without packaging.
				IdeLog.logError(MobileWebUIPlugin.getDefault(), e, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				return e.getStatus();
			}
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", Messages.MobileWebPackageConfigurator_MobileWeb_package_error); //$NON-NLS-1$
	}
	
	/**
	 * Reads the location that the page saved into the configuration.
	 */
	public IPath getBuildOutputLocation() {
		return this.configuration.getProjectLocationPath();
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#getConfiguration()
	 */
	public Object getConfiguration() {
		return this.configuration;
	}
}
