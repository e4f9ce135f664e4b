package com.solroro.titanium.mobile.ui.mobileweb.wizard;

import com.solroro.titanium.mobile.mobileweb.MobileWebPackageConfiguration;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * Main configuration page for selecting options for the project is to be packaged. A source and a destination must be
 * declared. Either the destination can be an existing project (source and destination are the same); an existing
 * folder; or a new project.
 */
public class MobileWebPackagingPage extends WizardPage implements IStatusCollectorListener
{
	/**
	 * A custom UI component responsible for leading the user through the options needed to create a Mobile Web build.
	 */
	private MobileWebPackageComponent component;

	/**
	 * Create this instance with a configuration and a title.
	 * 
	 * @param configuration
	 */
	protected MobileWebPackagingPage(MobileWebPackageConfiguration configuration)
	{
		super("Mobile Web Packaging", Messages.MobileWebPackagingPage_packaging_title, null); //$NON-NLS-1$
		this.component = new MobileWebPackageComponent(configuration);
		// Registered so that every validation in the component updates this page's messages and
		// completion.
		this.component.addStatusCollectorListener(this);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		// The component creates the whole page contents.
		setControl(this.component.createContents(parent));
	}

	/**
	 * Determine if the "existing folder" option is selected.
	 * 
	 * @return boolean True, "existing folder" option is selected; false, otherwise.
	 */
	public boolean isExistingFolderOptionSelected()
	{
		return this.component.isExistingFolderOptionSelected();
	}

	/**
	 * Determine if the "existing project" option is selected.
	 * 
	 * @return boolean True, "existing project" option is selected; false, otherwise.
	 */
	public boolean isExistingProjectOptionSelected()
	{
		return this.component.isExistingProjectOptionSelected();
	}

	/**
	 * Determine if the "new project" option is selected.
	 * 
	 * @return boolean True, "new project" option is selected; false, otherwise.
	 */
	public boolean isNewProjectOptionSelected()
	{
		return this.component.isNewProjectOptionSelected();
	}

	/**
	 * Handy convenience method for getting the location as path object.
	 * 
	 * @return IPath
	 */
	public IPath getLocationPath()
	{
		return Path.fromOSString(this.getLocation());
	}

	/**
	 * Get the new project name as entered in the nameText text field. If there is no nameText, an empty string is
	 * returned.
	 * 
	 * @return String The new project name.
	 */
	public String getNewProjectName()
	{
		return this.component.getNewProjectName();
	}

	/**
	 * Get the location as entered in the locationText text field.
	 * 
	 * @return String The location (absolute path) of the new Titanium Mobile project.
	 */
	public String getLocation()
	{
		return this.component.getLocation();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.aptana.core.util.IStatusCollectorListener#statusChanged(org.eclipse.core.runtime.IStatus,
	 * org.eclipse.core.runtime.IStatus)
	 */
	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		// A null status is treated as valid with no message.
		String message = (newStatus != null) ? newStatus.getMessage() : ""; //$NON-NLS-1$
		boolean valid = (newStatus == null) || newStatus.isOK();
		// The error message is cleared whenever the status is valid.
		this.setErrorMessage((valid == false) ? message : null);
		// A valid status with a non-empty message is shown as an ordinary page message.
		if (valid && (StringUtil.isEmpty(message) == false))
		{
			this.setMessage(message);
		}
		// Finish stays disabled while validation reports an error.
		this.setPageComplete(valid);
	}

	/**
	 * Save the UI settings to the binded project configuration.
	 */
	public void saveSettings()
	{
		this.component.saveSettings();
	}
}
