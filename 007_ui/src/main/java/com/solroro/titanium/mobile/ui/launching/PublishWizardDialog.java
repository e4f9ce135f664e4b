package com.solroro.titanium.mobile.ui.launching;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The wizard dialog of the publish wizards; callers reach its progress monitor part through the dialog's own
 * {@link #getProgressMonitor()} and {@link #createProgressMonitorPart}.
 */
public class PublishWizardDialog extends WizardDialog
{
	public PublishWizardDialog(Shell parentShell, IWizard newWizard)
	{
		super(parentShell, newWizard);
	}
}
