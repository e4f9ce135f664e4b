package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * Base packaging configurator for iOS wizards that holds one IOSConfiguration, either given or
 * built from a project and provisioning profile type. isFull picks the page set: three pages
 * (general, certificates, provisioning) or one simple packaging page, all sharing the same
 * configuration object. createConfigurationWizardPages must run before saveConfiguration, because
 * saving walks the stored page array, which is null until then. Subclasses supply
 * buildConfiguration.
 */
public abstract class AbstractIOSPackagingConfigurator implements IPlatformBuildConfigurator
{
	protected IOSConfiguration iosConfiguration;
	/**
	 * Set only by createConfigurationWizardPages; each call replaces it with new page instances.
	 */
	protected IWizardPage[] configurationWizardPages;
	/**
	 * True selects the three-page set, false the single simple page.
	 */
	protected boolean isFull;

	AbstractIOSPackagingConfigurator(IOSConfiguration iosConfiguration, boolean isFull) {
		this.iosConfiguration = iosConfiguration;
		this.isFull = isFull;
	}

	AbstractIOSPackagingConfigurator(IProject project, boolean isFull, ProvisioningProfile.ProvisioningProfileType type) {
		// Wraps the project in a TitaniumProject so the configuration is bound to that project and
		// profile type.
		this.iosConfiguration = new IOSConfiguration(new TitaniumProject(project), type);
		this.isFull = isFull;
	}

	/* (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#createConfigurationWizardPages()
	 */
	public IWizardPage[] createConfigurationWizardPages() {
		// All pages get the same iosConfiguration, so a value set on one page is seen by the
		// others.
		if (isFull) {
			configurationWizardPages= new IWizardPage[] {
				new IOSGeneralPage(iosConfiguration),
				new IOSCertificatesPage(iosConfiguration),
				new IOSProvisioningPage(iosConfiguration)
			};
		} else {
			configurationWizardPages = new IWizardPage[] {
				new SimpleiPhonePakagingPage("SimplePackagePage", iosConfiguration) //$NON-NLS-1$
			};
		}
		return configurationWizardPages;
	}

	/* (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#buildConfiguration(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public abstract IStatus buildConfiguration(IProgressMonitor monitor);
	
	/* (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#getBuildOutputLocation()
	 */
	public IPath getBuildOutputLocation() {
		// No output location is reported by default.
		return null;
	}

	
	/* (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#saveConfiguration()
	 */
	public void saveConfiguration() {
		for (IWizardPage page : configurationWizardPages) {
			// Only packaging pages hold settings to save; any other page type is skipped.
			if (page instanceof AbstractiPhonePackagingPage) {
				((AbstractiPhonePackagingPage)page).saveSettings();
			}
		}
		// Runs after the pages have pushed their values, so the configuration saves the final
		// state.
		iosConfiguration.saveSettings();
	}

	/* (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator#getConfiguration()
	 */
	public Object getConfiguration() {
		return iosConfiguration;
	}

}
