/*
 * Opens the Titanium SDK install wizard in a wizard dialog over the shell of the command's event;
 * open blocks until the dialog closes.
 */
package com.solroro.titanium.update.ui.wizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Help > Install Titanium SDK...: opens the install wizard.
 */
public class InstallTitaniumSDKHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event)
	{
		InstallTitaniumSDKWizard wizard = new InstallTitaniumSDKWizard();
		// The wizard is initialised with the workbench and an empty selection before the dialog is
		// built.
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		new WizardDialog(HandlerUtil.getActiveShell(event), wizard).open();
		return null;
	}
}
