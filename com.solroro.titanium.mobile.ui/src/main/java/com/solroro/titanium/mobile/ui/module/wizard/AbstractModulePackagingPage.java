/*
 * Base page for module packaging. A subclass assigns modulePackagingControl, and createControl
 * then registers the page as its status listener, builds its contents from the dialog settings and
 * validates once. saveSettings writes the target, the project name and the directory back to those
 * same settings.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil;
import com.aptana.core.util.IStatusCollectorListener;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard page that shows a platform's ModulePackagingControl; the control's status is the page's
 * error, and the chosen target is kept in the wizard's dialog settings.
 */
public abstract class AbstractModulePackagingPage extends WizardPage implements IStatusCollectorListener
{
	/**
	 * A subclass must assign this before createControl runs, because createControl calls it
	 * directly.
	 */
	protected ModulePackagingControl modulePackagingControl;

	protected AbstractModulePackagingPage(String pageName)
	{
		super(pageName);
	}

	public void createControl(Composite parent)
	{
		modulePackagingControl.addListener(this);
		setControl(modulePackagingControl.createContents(parent, getDialogSettings()));
		// validate runs after addListener, so the first status already reaches statusChanged and
		// sets the page's initial error and completion.
		modulePackagingControl.validate();
	}

	public void statusChanged(IStatus oldStatus, IStatus newStatus)
	{
		// An OK status clears the error and completes the page; any other status shows its message
		// and keeps the page incomplete.
		setErrorMessage(newStatus.isOK() ? null : newStatus.getMessage());
		setPageComplete(newStatus.isOK());
	}

	public IPath getOutputLocation()
	{
		return modulePackagingControl.getOutputLocation();
	}

	public TitaniumModuleUpdaterUtil.DEPLOY_TARGET getDeployTarget()
	{
		return modulePackagingControl.getDeployTarget();
	}

	public void saveSettings()
	{
		IDialogSettings settings = getDialogSettings();
		// The target is stored by its toString form, and the directory text is trimmed before
		// saving.
		settings.put("deployTarget", getDeployTarget().toString()); //$NON-NLS-1$
		settings.put("deployProject", modulePackagingControl.getMobileProjectsCombo().getText()); //$NON-NLS-1$
		settings.put("deployDir", modulePackagingControl.getDirectoryPath().getText().trim()); //$NON-NLS-1$
	}
}
