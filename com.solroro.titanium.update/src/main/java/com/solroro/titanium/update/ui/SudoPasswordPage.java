/*
 * Wizard page that asks for the sudo password of the current OS user. The page is complete only
 * while the password field is non-empty, and it is always the last page. The wizard reads the
 * entered value through getPassword.
 */
package com.solroro.titanium.update.ui;

import com.aptana.core.util.StringUtil;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SudoPasswordPage extends WizardPage
{

	private Text passwordTxt;

	protected SudoPasswordPage(String pageName)
	{
		super(pageName);
	}

	public void createControl(Composite parent)
	{
		setTitle(Messages.TitaniumUpdateDialog_PasswordPage_Titile);

		Composite mainControl = new Composite(parent, SWT.NONE);
		mainControl.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		mainControl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label message = new Label(mainControl, SWT.NONE);
		message.setText(Messages.TitaniumUpdateDialog_SudoPasswordPromptMessage);
		message.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());

		// Create username section
		Label userLabel = new Label(mainControl, SWT.NONE);
		userLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumUpdateDialog_User));
		Text userTxt = new Text(mainControl, SWT.READ_ONLY | SWT.BORDER);
		userTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Shows the JVM's user.name read-only and in an inactive colour, because only the password
		// is entered here.
		userTxt.setText(System.getProperty("user.name")); //$NON-NLS-1$
		userTxt.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));

		// Create password section
		Label passwordLabel = new Label(mainControl, SWT.NONE);
		passwordLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumUpdateDialog_Password));
		passwordTxt = new Text(mainControl, SWT.BORDER | SWT.PASSWORD);
		passwordTxt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		passwordTxt.addModifyListener(new ModifyListener()
		{

			@Override
			public void modifyText(ModifyEvent e)
			{
				validate();
			}
		});
		
		setControl(mainControl);
		// Running validate once at creation starts the page incomplete and shows the description
		// message.
		validate();
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Moves focus into the password field each time the page's visibility changes, so the user
		// can type at once.
		passwordTxt.setFocus();
	}

	private void validate()
	{
		if (StringUtil.isEmpty(passwordTxt.getText()))
		{
			setMessage(Messages.TitaniumUpdateDialog_SudoPasswordDescription);
			setPageComplete(false);
		}
		else
		{
			// A non-empty password is accepted as is; it is not checked here.
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	@Override
	public IWizardPage getNextPage()
	{
		// Always null, so this page is the last one and Finish completes the wizard from it.
		return null;
	}

	public char[] getPassword()
	{
		// toCharArray returns a new array from the field's current text on each call.
		return passwordTxt.getText().toCharArray();
	}
}
