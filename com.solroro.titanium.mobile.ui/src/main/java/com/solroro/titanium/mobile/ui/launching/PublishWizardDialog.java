package com.solroro.titanium.mobile.ui.launching;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog the Publish menu opens the publish wizard in; the menu's subclass hides its progress monitor part and
 * adds the publish type's branding below it.
 */
public class PublishWizardDialog extends WizardDialog
{
	public PublishWizardDialog(Shell parentShell, IWizard newWizard)
	{
		super(parentShell, newWizard);
	}
}
