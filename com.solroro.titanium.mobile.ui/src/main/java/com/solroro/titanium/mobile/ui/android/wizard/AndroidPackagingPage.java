/*
 * Wizard page that wraps an AndroidDistributionComponent and mirrors the component's validation
 * status. An OK or null status clears the error message and marks the page complete. Any other
 * status shows its message and blocks completion.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.aptana.core.util.IStatusCollectorListener;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

class AndroidPackagingPage extends WizardPage implements IStatusCollectorListener {

	private AndroidDistributionComponent component;

	AndroidPackagingPage(AndroidDistributionConfiguration config, String applicationId) {
		super("Android Packaging", Messages.AndroidPackagingPage_Title, null); //$NON-NLS-1$ 
		this.component = new AndroidDistributionComponent(config, applicationId);
		// The page registers as the component's status listener, so validation updates reach
		// statusChanged.
		this.component.addStatusCollectorListener(this);
		setDescription(Messages.AndroidPackagingPage_Desc);
	}

	public void createControl(Composite parent) {
		Composite container = this.component.createContents(parent);
		setControl(container);
		initializeDialogUnits(parent);
		// The page opens with no error message, whatever the component's initial status.
		setErrorMessage(null);
	}

	void saveValuesForProject() {
		this.component.saveSettings();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			this.component.setFocus();
		}
	}

	@Override
	public void statusChanged(IStatus oldStatus, IStatus status) {
		// A null status counts as valid, so the page is complete until an actual error status
		// arrives.
		boolean isOK = (status == null || status.isOK());
		setErrorMessage((isOK) ? null : status.getMessage());
		setPageComplete(isOK);
	}
}
