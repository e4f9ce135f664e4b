package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.launching.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.android.wizard.AndroidDistributionComponent;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Packaging Launch Configuration Tab implementation
 *
 */
/* package */ class AndroidPackageLaunchConfigurationTab extends	AndroidLaunchConfigurationTab {

	/* package */ AndroidPackageLaunchConfigurationTab() {
		// This is the same type ID that createPackagerLaunchConfiguration looks up, so this tab
		// edits those configurations.
		super("com.solroro.titanium.mobile.ui.android.packager.launchConfigurationType"); //$NON-NLS-1$
		packagingComponent = new AndroidDistributionComponent();
	}
	
	/**
	 * The configuration starts with no project. updateConfiguration sets the project later, once a
	 * valid one is selected.
	 */
	protected void createPlatformGroupContents(Group parent) {
		
		// create the wizard configuration and set the default configuration information
		androidConfiguration = new AndroidDistributionConfiguration(null);
		packagingComponent.setConfiguration(androidConfiguration);
		// add in the controls for the configuration
		Composite control = packagingComponent.createContents(parent);
		control.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
		
		// add ourselves as a listener to the status collector so that we can update our 
		// dialog status
		packagingComponent.addStatusCollectorListener(this);
	}

	protected void updateConfiguration() {
		// get the currently selected project and update the generic platform
		// configuration with it.
		IProject project = getSelectedProject();
		// A project with no file system location, or one that fails isProjectValid, is ignored and
		// the previously set project remains.
		if ((project != null) && (project.getLocation() != null) && isProjectValid(project))
		{
			androidConfiguration.setProject(project);
			packagingComponent.refreshContents();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#performApply(org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
	 */
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// update the generic platform configuration with the android specific configuration settings.
		
		super.performApply(configuration);

		// we don't want to update any of the platform configuration when we have an invalid project
		if ((androidConfiguration == null) || (androidConfiguration.getTiProject() == null))
			return;
		// These keys must match those read in initializeFrom, and "distribute_path" is also read
		// by the packager delegate. Nothing is written unless a Titanium project is set.
		configuration.setAttribute("keystore_path", androidConfiguration.getKeystoreLocation()); //$NON-NLS-1$
		configuration.setAttribute("keystore_password",	androidConfiguration.getKeystorePassword()); //$NON-NLS-1$
		configuration.setAttribute("keystore_alias", androidConfiguration.getKeystoreAlias()); //$NON-NLS-1$
		configuration.setAttribute("distribute_path", androidConfiguration.getDistributionLocation()); //$NON-NLS-1$
		// This requires an SDK entity to be set on the distribution configuration.
		configuration.setAttribute("sdk_version", androidConfiguration.getSdkEntity().getVersion()); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.ui.AbstractLaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	public void initializeFrom(ILaunchConfiguration configuration) {
		super.initializeFrom(configuration);

		// androidConfiguration stays null until createPlatformGroupContents runs, and until then
		// nothing is read.
		if (androidConfiguration != null) {
			try {
				// copy platform configuration settings to android configuration

				// obtain the keystore info from the configuration
				androidConfiguration.setKeystoreLocation(configuration
						.getAttribute("keystore_path", "")); //$NON-NLS-1$ //$NON-NLS-2$
				// Missing attributes are applied as empty strings, replacing earlier values.
				androidConfiguration.setKeystorePassword(configuration
						.getAttribute("keystore_password", "")); //$NON-NLS-1$ //$NON-NLS-2$
				androidConfiguration.setKeystoreAlias(configuration
						.getAttribute("keystore_alias", "")); //$NON-NLS-1$ //$NON-NLS-2$
				androidConfiguration.setDistributionLocation(configuration
						.getAttribute("distribute_path", "")); //$NON-NLS-1$ //$NON-NLS-2$

				// update with the configured android SDK (if any)
				AndroidSDKEntity configuredSDK = AndroidLaunchConfigurationUtil.getConfiguredSDK(configuration);
				// When no SDK is configured, the SDK already on the distribution configuration is
				// kept.
				if (configuredSDK != null) {
					androidConfiguration.setSdkEntity(configuredSDK);
				}

				// update the wizard component
				packagingComponent.setConfiguration(androidConfiguration);
			} catch (CoreException e) {
				// Values set before the failure keep their new contents, and the component is
				// still refreshed below.
				IdeLog.logError(MobilePlugin.getDefault(), e, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
			}
		
			// refresh the packaging component with the new information.
			packagingComponent.refreshContents();
		}
	}
}
