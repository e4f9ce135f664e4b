/*
 * Wizard page that hosts a TizenPackagingComponent and mirrors its validation status. The
 * component builds the controls and reports each status change to statusChanged. That method sets
 * the error or description text and the page's completion. Each time the page becomes complete,
 * the component's settings are saved.
 */
package com.solroro.titanium.tizen.ui.packaging;

import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.solroro.titanium.tizen.ui.launch.TizenPackagingComponent;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
class TizenPackagingPage extends WizardPage implements IStatusCollectorListener
{

	private TizenPackagingComponent component;

	public TizenPackagingPage(PlatformPackageConfiguration configuration)
	{
		super("Tizen Packaging", Messages.TizenPackagingPage_distributionTitle, null); //$NON-NLS-1$
		this.component = new TizenPackagingComponent(configuration);
		this.component.addStatusCollectorListener(this);
		setDescription(Messages.TizenPackagingPage_distributionDescription);
	}

	@Override
	public void createControl(Composite parent)
	{
		setControl(component.createContents(parent));
		// Starts with no error shown, whatever was set while the contents were built.
		setErrorMessage(null);
	}

	/**
	 * Returns the location where the distribution file will be generated based on
	 * the user selections.
	 * 
	 * @return IPath
	 */
	public IPath getLocationPath()
	{
		return Path.fromOSString(getLocation());
	}

	public String getLocation()
	{
		return component.getDistributionLocation();
	}

	@Override
	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		// Example: a WARNING status with message M shows M as the error and marks the page
		// incomplete. A null or OK status clears the error, shows the description and completes
		// the page.
		String message = (newStatus != null && !newStatus.isOK()) ? newStatus.getMessage() : Messages.TizenPackagingPage_distributionDescription;
		boolean isOK = (newStatus == null || newStatus.isOK());
		setErrorMessage(isOK ? null : message);
		if (isOK && !StringUtil.isEmpty(message))
		{
			setMessage(message);
		}
		setPageComplete(isOK);
	}

	@Override
	public void setPageComplete(boolean complete)
	{
		super.setPageComplete(complete);
		// Saving on every completion keeps the component's settings in step with the last valid
		// state; an incomplete page saves nothing.
		if (complete)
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
