/*
 * Wizard page for BlackBerry packaging that embeds a packaging component and copies the
 * component's status into the page's error state and completion flag. It also exposes the
 * distribution location chosen in the component. Becoming complete triggers a save of the
 * component's settings, so the configuration passed in reflects valid input without an explicit
 * save step.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.solroro.titanium.mobile.ui.blackberry.launch.BlackBerryPackagingComponent;
import com.aptana.core.util.IStatusCollectorListener;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

class BlackBerryPackagingPage extends WizardPage implements IStatusCollectorListener
{

	private BlackBerryPackagingComponent component;

	public BlackBerryPackagingPage(PlatformPackageConfiguration blackberryConfiguration)
	{
		super("BlackBerry Packaging", //$NON-NLS-1$
				Messages.BlackBerryPackagingPage_distributionTitle, null);

		this.component = new BlackBerryPackagingComponent(blackberryConfiguration);
		this.component.addStatusCollectorListener(this);

		setDescription(Messages.BlackBerryPackagingPage_distributionDescription);
	}

	public void createControl(Composite parent)
	{
		setControl(component.createContents(parent));
		// Clears any error message set before this point, so the page first appears without one
		// once its controls exist.
		setErrorMessage(null);
	}

	/**
	 * Return the output location as a path
	 */
	public IPath getLocationPath()
	{
		// Converts the component's operating-system path string, for example one using backslash
		// separators, into an IPath.
		return Path.fromOSString(getLocation());
	}

	/**
	 * Return the output location
	 */
	public String getLocation()
	{
		return component.getDistributionLocation();
	}

	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		String message = (newStatus != null) ? newStatus.getMessage() : Messages.BlackBerryPackagingPage_distributionDescription;
		// A null status counts as OK. A status that is not OK shows its message as the error and
		// marks the page incomplete. Unlike the device page, this page never sets an info message
		// for OK statuses.
		boolean isOK = (newStatus == null) || newStatus.isOK();
		setErrorMessage(isOK ? null : message);
		setPageComplete(isOK);
	}

	@Override
	public void setPageComplete(boolean enabled)
	{
		super.setPageComplete(enabled);
		if (enabled)
		{
			// Saves each time the page is marked complete, including repeated OK reports while the
			// user types.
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
