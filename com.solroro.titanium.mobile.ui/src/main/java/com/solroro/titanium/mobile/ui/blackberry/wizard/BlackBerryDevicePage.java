/*
 * Wizard page that hosts a device component built on the given BlackBerry configuration. It turns
 * the component's status reports into the page's error message, info message and completion state.
 * Whenever the page becomes complete it also saves the component's settings, so valid input is
 * stored as soon as it is reported.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.mobile.blackberry.launching.BlackBerryConfiguration;
import com.solroro.titanium.mobile.ui.blackberry.launch.BlackBerryDeviceComponent;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class BlackBerryDevicePage extends WizardPage implements IStatusCollectorListener
{
	private BlackBerryDeviceComponent component;

	public BlackBerryDevicePage(BlackBerryConfiguration blackberryConfiguration)
	{
		super("BlackBerry Run on Device", Messages.BlackBerryInstallerPage_distributionTitle, null); //$NON-NLS-1$

		this.component = new BlackBerryDeviceComponent(blackberryConfiguration);
		// Registers this page so that statusChanged runs whenever the component's status changes.
		this.component.addStatusCollectorListener(this);

		setDescription(Messages.BlackBerryInstallerPage_distributionDescription);
	}

	@Override
	public void createControl(Composite parent)
	{
		setControl(component.createContents(parent));
	}

	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		String message = (newStatus != null) ? newStatus.getMessage() : Messages.BlackBerryInstallerPage_distributionDescription;
		// A null status counts as OK. Any other severity that is not OK, even a warning, is shown
		// as an error and leaves the page incomplete.
		boolean isOK = (newStatus == null) || newStatus.isOK();
		setErrorMessage(isOK ? null : message);
		if (isOK && !StringUtil.isEmpty(message))
		{
			setMessage(message);
		}
		setPageComplete(isOK);
	}

	@Override
	public void setPageComplete(boolean enabled)
	{
		super.setPageComplete(enabled);
		// Only a change to complete saves; marking the page incomplete leaves the stored settings
		// as they were.
		if (enabled)
		{
			saveSettings();
		}
	}

	public void saveSettings()
	{
		if (component != null)
		{
			component.saveSettings();
		}
	}
}
