/*
 * Hosts one progress page that deploys the project to an Android device and attaches the debugger;
 * the page starts the launch itself as soon as its control is created. Finish always returns
 * false, so the wizard closes either when the user cancels or when the page closes the shell
 * itself once the debugger connects or the wait times out.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.ui.util.ImageDecoratorUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Wizard used for deploying and debugging a Titanium app on an Android device
 * 
 */

public class DebugOnDeviceWizard extends Wizard implements IWorkbenchWizard {

	private IProject project;
	private DebugOnDeviceProgressPage progressPage;
	private AndroidSDKEntity sdkEntity;

	public DebugOnDeviceWizard(IProject project, AndroidSDKEntity sdkEntity) {
		this.project = project;
		this.sdkEntity = sdkEntity;

		setDefaultPageImageDescriptor(ImageDecoratorUtil
				.getCompositeWizbanDescriptor(MobileUIPlugin.getImageDescriptor("icons/full/wizban/android_wiz.png"))); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.DebugOnDeviceProgressPage_pageTitle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		// performCancel dereferences this field, so it relies on addPages having created the page.
		progressPage = new DebugOnDeviceProgressPage(project, sdkEntity);
		addPage(progressPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Returning false keeps the dialog open; closing is left to cancel or to the page.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performCancel()
	 */
	@Override
	public boolean performCancel() {
		// The page is terminated before the dialog closes, so the launch gets the canceled
		// attribute and stops, and both listeners are unregistered.
		progressPage.terminate();
		return super.performCancel();
	}
}
