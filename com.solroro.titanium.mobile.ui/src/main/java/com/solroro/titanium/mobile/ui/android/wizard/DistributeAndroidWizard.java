/*
 * Builds a distribution package for the Android project picked in the workbench. init turns the
 * first selected element into its project and creates the configurator. addPages then takes its
 * pages from that configurator, and performFinish saves the configuration and builds it, keeping
 * the wizard open on a non-OK status. Dialog settings live in a named section of the plugin's
 * settings.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.util.ArrayUtil;
import com.aptana.ui.util.ImageDecoratorUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Wizard used for creating distribution packages of a Titanium Android app
 * 
 */

public class DistributeAndroidWizard extends Wizard implements IWorkbenchWizard {
	private IProject project;
	private AndroidDistributionConfigurator packagingConfigurator;

	/**
	 * Constructs a DistributeAndroidWizard
	 */
	public DistributeAndroidWizard() {
		setNeedsProgressMonitor(true);

		ImageDescriptor base = ImageDecoratorUtil.getCompositeWizbanDescriptor(MobileUIPlugin
				.getImageDescriptor("icons/full/wizban/publish_android_wiz.png")); //$NON-NLS-1$
		setDefaultPageImageDescriptor(base);

		// The named section is reused if present and created otherwise, so values stored by the
		// pages persist between runs of the wizard.
		IDialogSettings masterDialogSettings = MobileUIPlugin.getDefault().getDialogSettings();
		IDialogSettings wizardSettings = masterDialogSettings.getSection("DistributeAndroidWizard"); //$NON-NLS-1$
		if (wizardSettings == null) {
			wizardSettings = masterDialogSettings.addNewSection("DistributeAndroidWizard"); //$NON-NLS-1$
		}
		setDialogSettings(wizardSettings);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only an adaptable element that yields an IResource sets a project; otherwise project and
		// configurator stay null.
		Object selectedObject = selection.getFirstElement();
		if (selectedObject instanceof IAdaptable) {
			IResource adapted = (IResource) ((IAdaptable) selectedObject).getAdapter(IResource.class);
			if (adapted != null) {
				project = adapted.getProject();
				packagingConfigurator = new AndroidDistributionConfigurator(project);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// With no configurator, no project was resolved in init, and the wizard gets no pages at
		// all.
		if (packagingConfigurator == null) {
			return;
		}
		IWizardPage[] pages = packagingConfigurator.createConfigurationWizardPages();
		if (!ArrayUtil.isEmpty(pages)) {
			// Only the first page is added, even when the configurator returns several.
			addPage(pages[0]);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		// The configuration is saved before building, so the entered values are kept even if the
		// build then fails.
		packagingConfigurator.saveConfiguration();
		// No progress monitor is passed to the build. A non-OK status returns false, so the wizard
		// stays open for the user to retry.
		IStatus status = packagingConfigurator.buildConfiguration(null);
		if (!status.isOK()) {
			return false;
		}
		return true;
	}
}
