// Stand-in for the base IDE's wizard dialog that a running wizard may hide: once hiding is enabled, its Hide
// button hides the dialog, which goes on running (its wizard still closes it), and shows the given message in a popup.
package com.aptana.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class MinimizableWizardDialog extends WizardDialog
{
	private static final int HIDE_ID = IDialogConstants.CLIENT_ID + 1;

	private final String hiddenMessage;
	private Button hideButton;

	public MinimizableWizardDialog(Shell parentShell, IWizard wizard, String hiddenMessage)
	{
		super(parentShell, wizard);
		this.hiddenMessage = hiddenMessage;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		hideButton = createButton(parent, HIDE_ID, "&Hide", false);
		hideButton.setEnabled(false);
		super.createButtonsForButtonBar(parent);
	}

	public void enableHiding(boolean enable)
	{
		hideButton.setEnabled(enable);
	}

	@Override
	protected void buttonPressed(int buttonId)
	{
		if (buttonId != HIDE_ID)
		{
			super.buttonPressed(buttonId);
			return;
		}
		getShell().setVisible(false);
		new GenericInfoPopupDialog(getParentShell(), null, hiddenMessage, null).open();
	}
}
