/*
 * Wizard page that hosts a MobileWebPackageComponent over the shared packaging configuration and
 * mirrors the component's validation results. The constructor registers the page as the
 * component's status listener. Each new status then becomes either an error message or an
 * informational message, and it also sets page completion. The getters only delegate to the
 * component, which must have its contents created first.
 */
package com.solroro.titanium.mobileweb.ui.wizard;

import com.solroro.titanium.mobileweb.core.MobileWebPackageConfiguration;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * MobileWebPackagingPage
 */
public class MobileWebPackagingPage extends WizardPage implements IStatusCollectorListener {

	private MobileWebPackageComponent component;

	protected MobileWebPackagingPage(MobileWebPackageConfiguration configuration) {
		super("Mobile Web Packaging", Messages.MobileWebPackagingPage_packaging_title, null); //$NON-NLS-1$
		this.component = new MobileWebPackageComponent(configuration);
		this.component.addStatusCollectorListener(this);
		this.setDescription(Messages.MobileWebPackagingPage_Description);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		this.setControl(this.component.createContents(parent));
		// Drops any error set while the contents were built, so the page opens without an error
		// message; page completion set by that validation stays as it is.
		this.setErrorMessage(null);
	}

	public boolean isExistingFolderOptionSelected() {
		return this.component.isExistingFolderOptionSelected();
	}

	public boolean isExistingProjectOptionSelected() {
		return this.component.isExistingProjectOptionSelected();
	}

	public boolean isNewProjectOptionSelected() {
		return this.component.isNewProjectOptionSelected();
	}

	public IPath getLocationPath() {
		return Path.fromOSString(getLocation());
	}

	public String getNewProjectName() {
		return this.component.getNewProjectName();
	}

	public String getLocation() {
		return this.component.getLocation();
	}

	/*
	 * (non-Javadoc)
	 * @see com.aptana.core.util.IStatusCollectorListener#statusChanged(org.eclipse.core.runtime.IStatus, org.eclipse.core.runtime.IStatus)
	 */
	public void statusChanged(IStatus oldStatus, IStatus newStatus) {
		// A null status counts as OK and restores the page description. The OK status from
		// validate carries an empty message, so it clears the error without changing the message
		// shown.
		String message = (newStatus != null) ? newStatus.getMessage() : Messages.MobileWebPackagingPage_Description;
		boolean isOK = newStatus == null || newStatus.isOK(); 
		
		setErrorMessage((!isOK) ? message : null);
		if (isOK && !StringUtil.isEmpty(message))
		{
			setMessage(message);
		}

		setPageComplete(isOK);
	}

	public void saveSettings() {
		component.saveSettings();
	}
}
