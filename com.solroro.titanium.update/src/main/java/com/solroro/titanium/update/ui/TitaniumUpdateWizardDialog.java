/*
 * Wizard dialog that hides help, relabels the finish and cancel buttons as install and
 * remind-later, and asks the wizard to check its Node.js page before each advance. A static flag,
 * set under the class lock and cleared when the shell is disposed, keeps this dialog from opening
 * a second time while one is showing.
 */
package com.solroro.titanium.update.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class TitaniumUpdateWizardDialog extends WizardDialog {
	
	private static boolean isRunning;
	
	public TitaniumUpdateWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
		
		this.setHelpAvailable(false);
	}
	
	@Override
    protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		
		Button finishButton = getButton(IDialogConstants.FINISH_ID);
		finishButton.setText(Messages.TitaniumSDKReleaseNotesDialog_InstallButton);
		
		Button remindMeLater = getButton(IDialogConstants.CANCEL_ID);
		remindMeLater.setText(Messages.TitaniumSDKReleaseNotesDialog_RemindLaterButton);
		this.setButtonLayoutData(remindMeLater);
	}
	
	@Override
    protected void nextPressed()
    {
		TitaniumUpdateWizard wizard = (TitaniumUpdateWizard) getWizard();
		wizard.isValidNodeJsPage();
		super.nextPressed();
    }
	
	@Override
	public int open() {
		synchronized(getClass()) {
			// A second open while a dialog is still showing returns OK at once and shows nothing.
			if (isRunning) {
				return Window.OK;
			}
			
			isRunning = true;	
		}
		
		// The shell only exists after create, so the dispose listener can be attached only here.
		super.create();  
		
		getShell().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				isRunning = false;
			}
		});
		
		return super.open();
	}
}
