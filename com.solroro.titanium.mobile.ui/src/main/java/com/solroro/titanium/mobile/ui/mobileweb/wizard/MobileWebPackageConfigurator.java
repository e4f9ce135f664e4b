/*
 * Adapts Mobile Web packaging to the platform build-configurator interface. Construction creates a
 * package configuration for the source project. When copyBuildContents is true, one packaging page
 * is created to edit that configuration, and saving and building both need that page. Building
 * creates a packager launch configuration from the configuration and runs it. The output location
 * is read back from the same configuration.
 */
package com.solroro.titanium.mobile.ui.mobileweb.wizard;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.mobileweb.MobileWebPackageConfiguration;
import com.solroro.titanium.mobile.ui.mobileweb.launch.MobileWebPackagerUtil;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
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

public class MobileWebPackageConfigurator implements IPlatformBuildConfigurator
{
	private MobileWebPackagingPage mainPage;
	private MobileWebPackageConfiguration configuration;
	/**
	 * When false, no pages are created, so mainPage stays null and buildConfiguration returns an
	 * error status.
	 */
	private boolean copyBuildContents;

	/**
	 * Constructor
	 * 
	 * @param sourceProject
	 */
	public MobileWebPackageConfigurator(IProject sourceProject)
	{
		this(sourceProject, false);
	}

	/**
	 * Constructor
	 * 
	 * @param sourceProject
	 * @param copyBuildContents
	 */
	MobileWebPackageConfigurator(IProject sourceProject, boolean copyBuildContents)
	{
		configuration = new MobileWebPackageConfiguration(sourceProject);
		this.copyBuildContents = copyBuildContents;
	}

	/**
	 * Must run before buildConfiguration; the page it creates is what lets a build proceed.
	 */
	public IWizardPage[] createConfigurationWizardPages()
	{
		if (copyBuildContents)
		{
			mainPage = new MobileWebPackagingPage(configuration);
			return new IWizardPage[] { mainPage };
		}
		return new IWizardPage[0];
	}

	public void saveConfiguration()
	{
		if (mainPage != null)
		{
			mainPage.saveSettings();
		}
	}

	public IStatus buildConfiguration(IProgressMonitor monitor)
	{
		if (mainPage != null)
		{
			try
			{
				ILaunchConfiguration launchConfiguration = MobileWebPackagerUtil
						.createPackagerLaunchConfiguration(configuration);
				// If no launch configuration could be created, nothing runs and the method still
				// returns OK.
				if (launchConfiguration != null)
				{
					// if monitor is null, we will force the launch to run in the foreground
					if (monitor == null)
					{
						DebugUIPlugin.launchInForeground(launchConfiguration, ILaunchManager.RUN_MODE);
					}
					else
					{
						MobileWebPackagerUtil.packageProject(launchConfiguration, monitor, true);
					}
				}
			}
			catch (CoreException e)
			{
				// A CoreException here is logged and returned as an error status.
				IdeLog.logError(MobilePlugin.getDefault(), e, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
				// The exception's own status is returned, so the caller sees the original error.
				return e.getStatus();
			}
		}
		else
		{
			// Reached when no page was ever created, for example when copyBuildContents is false
			// or the pages were never requested.
			return new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.MobileWebPackageConfigurator_MobileWeb_package_error);
		}
		return Status.OK_STATUS;
	}

	public IPath getBuildOutputLocation()
	{
		return configuration.getProjectLocationPath();
	}

	public Object getConfiguration()
	{
		return configuration;
	}

}
