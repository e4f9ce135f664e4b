package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.wizard.AbstractMobileWizardPage;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.ui.widgets.StepIndicatorComposite;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * Wizard page that wraps a packaging component supplied by the subclass. The page listens to the
 * component's status collector, so every status change from validation sets the page's error
 * message and completion. createControl puts the component's contents into the page control and
 * takes the component's link and refresh button from it.
 */
public abstract class AbstractiPhonePackagingPage extends AbstractMobileWizardPage implements IStatusCollectorListener
{
	protected StepIndicatorComposite stepIndicatorComposite;
	protected IOSConfiguration iosConfiguration;
	protected AbstractiPhonePackagingComponent packagingComponent;
	protected Link descriptionLabel;
	protected Button refreshButton;
	
	
	public AbstractiPhonePackagingPage(String name, String title, IOSConfiguration iosConfiguration)
	{
		super(name, title, null);
		this.iosConfiguration = iosConfiguration;
		// Called from the constructor, before the subclass's own field initializers have run, so
		// the subclass's createPackagingComponent must not rely on those fields.
		this.packagingComponent = createPackagingComponent();
		this.packagingComponent.addStatusCollectorListener(this);
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);

		Composite pageComposite = (Composite) getControl();

		componentComposite = packagingComponent.createContents(pageComposite);

		// These are read after createContents, which is when the component creates them.
		descriptionLabel = packagingComponent.getDescriptionLabel();
		refreshButton = packagingComponent.getRefreshButton();
		
		initializeDialogUnits(parent);
		// Validation runs once so the page's completion reflects the initial values; the error
		// message is then cleared so the page does not open showing an error.
		validate();
		setErrorMessage(null);
	}
	
	protected abstract AbstractiPhonePackagingComponent createPackagingComponent();

	protected void createPageContents(Composite parent) {
		packagingComponent.createContents(parent);
	}

	protected void refreshPage() {
		packagingComponent.refreshContents();
	}
	
	
	protected void validate() {
		packagingComponent.validate();
	}

	protected void saveSettings() {
		this.packagingComponent.saveSettings();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.solroro.titanium.mobile.ui.wizard.AbstractMobileWizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Needs createControl to have run first, since refreshButton is null until then.
			refreshButton.setFocus();
		}
	}

	public void statusChanged(IStatus oldStatus, IStatus newStatus) {
		// A null status or any status without the ERROR bit counts as OK; for example, a WARNING
		// clears the message and marks the page complete.
		boolean isOK = (newStatus == null || !newStatus.matches(IStatus.ERROR));
		setErrorMessage(isOK ? null : newStatus.getMessage());
		setPageComplete(isOK);
	}

}
