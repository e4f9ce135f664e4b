package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.iphone.IOSConfigurationHelper;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.wizard.IPlatformBuildConfigurator;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.projects.wizards.WizardUtil;
import com.aptana.ui.util.ImageDecoratorUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Base workbench wizard for iOS packaging with one provisioning profile type. init takes the
 * project from the first selected element, builds and refreshes an IOSConfiguration, reads a
 * per-type persistent project property to choose full or simple mode, then asks the subclass for a
 * configurator. addPages takes its pages from that configurator, and performFinish marks the
 * project as completed, saves and builds. A project gets the full multi-page flow until the wizard
 * has finished once for that type, and the simple flow after that.
 */
abstract class AbstractiPhonePackagingWizard extends Wizard implements IWorkbenchWizard
{
	/**
	 * {0} is replaced by the profile type's value, so each type gets its own completion property.
	 */
	private static final String IOS_PACKAGING_COMPLETED = "ios.packaging.completed.{0}"; //$NON-NLS-1$
	protected IProject project;
	protected IOSConfiguration iosConfiguration;
	protected ProvisioningProfile.ProvisioningProfileType type;
	/**
	 * Stays true when the property is unset or cannot be read.
	 */
	protected boolean isFull = true;
	protected IPlatformBuildConfigurator packagingConfigurator;
	protected QualifiedName wizardCompleteProperty;

	public AbstractiPhonePackagingWizard(ProvisioningProfile.ProvisioningProfileType type)
	{
		setNeedsProgressMonitor(true);
		this.type = type;
		this.wizardCompleteProperty = new QualifiedName("com.solroro.titanium.mobile.ui", MessageFormat.format(IOS_PACKAGING_COMPLETED, type.value())); //$NON-NLS-1$
		setDefaultPageImageDescriptor(ImageDecoratorUtil.getCompositeWizbanDescriptor(MobileUIPlugin.getImageDescriptor("icons/full/wizban/publish_apple_wiz.png"))); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		// With no configurator (nothing usable was selected) the result is false and the wizard
		// stays open.
		if (packagingConfigurator != null)
		{
			if (project != null)
			{
				try
				{
					// The project is marked completed before the build, so a failed build still
					// switches the next run to simple mode.
					project.setPersistentProperty(wizardCompleteProperty, Boolean.TRUE.toString());
				}
				catch (CoreException e)
				{
					// A failure to store the flag is only logged; save and build still go ahead.
					IdeLog.logError(MobileUIPlugin.getDefault(), e);
				}
			}
			packagingConfigurator.saveConfiguration();
			// Any status that is not OK returns false, which keeps the wizard open.
			IStatus status = packagingConfigurator.buildConfiguration(null);
			if (status.isOK()) {
				return true; // returning true closes the wizard
			}
		}
		
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages()
	{
		// packagingConfigurator stays null when init found no resource.
		if (packagingConfigurator == null)
		{
			// With no configurator the wizard has no pages.
			return;
		}
		IWizardPage[] pages = packagingConfigurator.createConfigurationWizardPages();

		for (IWizardPage page : pages)
		{
			addPage(page);
		}

		// Only a set of more than one page, as in full mode, gets step indicators.
		if (pages.length > 1)
		{
			WizardUtil.initStepIndicatorPages(pages);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Only the first selected element is used; an element that is not adaptable leaves every
		// field unset and the configurator null.
		Object element = selection.getFirstElement();

		if (element instanceof IAdaptable)
		{
			IResource resource = (IResource) ((IAdaptable) element).getAdapter(IResource.class);
			if (resource == null) return;
			project = resource.getProject();
			iosConfiguration = new IOSConfiguration(new TitaniumProject(project), type);
			iosConfiguration.refreshPrereq();
			IOSConfigurationHelper.updateRecentList(iosConfiguration);
			try {
				String val = project.getPersistentProperty(wizardCompleteProperty);
				// An unset or empty value gives full mode, "true" gives simple mode, and any other
				// string parses to false, which also gives full mode.
				isFull = StringUtil.isEmpty(val) ? true : !Boolean.valueOf(val);
			} catch (CoreException e) {
				IdeLog.logError(MobileUIPlugin.getDefault(), e);
			}
			// Created after iosConfiguration and isFull are set, so createPackagingConfigurator
			// can use both.
			packagingConfigurator = createPackagingConfigurator();
			setWindowTitle(IOSConfigurationMessages.getWizardPageTitle(iosConfiguration));
		}
	}

	protected abstract IPlatformBuildConfigurator createPackagingConfigurator();

}
