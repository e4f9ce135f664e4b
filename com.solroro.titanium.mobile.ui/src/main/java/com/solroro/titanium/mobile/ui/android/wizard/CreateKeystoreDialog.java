/*
 * Shows a dialog that collects a keystore file path, alias, password, validity in years, key type
 * and certificate subject fields, then creates the keystore through the plugin's KeystoreManager.
 * Every text field shares one modify listener that reruns validate, which sets the title-area
 * error and enables OK only when no check fails. okPressed passes the trimmed values to
 * createKeystore. On success it records the password, file and alias for the getters and closes;
 * otherwise it shows an error dialog and stays open. The bold error font and the title image are
 * created by this dialog and disposed in close.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import com.solroro.titanium.mobile.KeystoreManager;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.ImageDecoratorUtil;
import com.aptana.ui.util.SWTUtils;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateKeystoreDialog extends TitleAreaDialog
{
	private Text aliasText;
	private Text locationText;
	private Text passwordText;
	private Text confirmPassText;
	private Text validityText;

	private Text commonNameLabel;
	private Text organizationNameText;
	private Text organizationUnitText;
	private Text cityText;
	private Text stateText;
	private Text countryText;
	/**
	 * Bold copy of the location label's font, made in createDialogArea. The dialog owns it, so
	 * close disposes it.
	 */
	private Font errorFont;
	/**
	 * System red taken from the display. System colors belong to the display, so close only drops
	 * this reference and never disposes it.
	 */
	private Color errorColor;
	private Image titleImage;
	
	private Label locationLabel;
	private Label passwordLabel;
	private Label confirmLabel;
	private Label validityLabel;

	/**
	 * Character cap for most text fields. Location and validity get no cap, and country is capped
	 * at two characters.
	 */
	private static int TEXT_LIMIT = 124;
	
	private ComboViewer typeCombo;

	/**
	 * These three stay null until okPressed sees a successful createKeystore, so a caller can tell
	 * a cancelled dialog from a created keystore.
	 */
	private String password = null;
	private String alias = null;
	private String keystoreFile = null;

	public CreateKeystoreDialog(Shell parentShell)
	{
		super(parentShell);
		errorColor = parentShell.getDisplay().getSystemColor(SWT.COLOR_RED);
		// The image is created here rather than shared, so close must dispose it once the shell is
		// gone.
		titleImage = ImageDecoratorUtil.getCompositeWizbanDescriptor(
				MobileUIPlugin.getImageDescriptor("icons/full/wizban/android_wiz.png")).createImage(); //$NON-NLS-1$
		setTitleImage(titleImage);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setMessage(Messages.CreateKeystoreDialog_this_message);
		setTitle(Messages.CreateKeystoreDialog_this_title);
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NULL);
		// Three columns: label, field, and a browse button on the location row. Every other field
		// spans the last two columns so the rows line up.
		container.setLayout(new GridLayout(3, false));

		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		locationLabel = new Label(container, SWT.NONE);
		locationLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		locationLabel.setText(Messages.CreateKeystoreDialog_Location_Label);
		FontData[] fontDatas = SWTUtils.boldFont(locationLabel.getFont());
		errorFont = new Font(getShell().getDisplay(), fontDatas);
		SWTUtils.updateErrorLabelWidth(locationLabel, errorFont);
		locationText = new Text(container, SWT.BORDER);
		locationText.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		locationText.addModifyListener(textModifyListener);
		
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// SWT.SAVE lets the user name a file that does not exist yet. A cancelled dialog
				// returns null, which leaves the field unchanged.
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				String saveAsPath = dialog.open();
				if (saveAsPath != null)
				{
					locationText.setText(saveAsPath);
				}
			}
		});

		Label separator1 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator1.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());

		Label lblAlias = new Label(container, SWT.NONE);
		lblAlias.setLayoutData(GridDataFactory.swtDefaults().create());
		lblAlias.setText(Messages.CreateKeystoreDialog_Alias_Label);

		aliasText = new Text(container, SWT.BORDER);
		aliasText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());
		aliasText.setTextLimit(TEXT_LIMIT);
		aliasText.addModifyListener(textModifyListener);

		passwordLabel = new Label(container, SWT.NONE);
		passwordLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		passwordLabel.setText(Messages.CreateKeystoreDialog_Password_Label);
		SWTUtils.updateErrorLabelWidth(passwordLabel, errorFont);
		passwordText = new Text(container, SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());
		passwordText.setTextLimit(TEXT_LIMIT);
		passwordText.addModifyListener(textModifyListener);

		confirmLabel = new Label(container, SWT.NONE);
		confirmLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		confirmLabel.setText(Messages.CreateKeystoreDialog_ConfirmPassword_Label);
		SWTUtils.updateErrorLabelWidth(confirmLabel, errorFont);
		confirmPassText = new Text(container, SWT.PASSWORD | SWT.BORDER);
		confirmPassText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());
		confirmPassText.setTextLimit(TEXT_LIMIT);
		confirmPassText.addModifyListener(textModifyListener);

		validityLabel = new Label(container, SWT.NONE);
		validityLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		validityLabel.setText(Messages.CreateKeystoreDialog_Validity_Label);
		SWTUtils.updateErrorLabelWidth(validityLabel, errorFont);
		validityText = new Text(container, SWT.BORDER);
		validityText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());
		validityText.addModifyListener(textModifyListener);
		
		Label typeLabel = new Label(container, SWT.NONE);
		typeLabel.setText(Messages.CreateKeystoreDialog_Type_Label);
		typeLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		// Read-only, with RSA_2048 preselected below, so the user can only pick between the two
		// listed types and okPressed reads one of them.
		typeCombo = new ComboViewer(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		typeCombo.setContentProvider(ArrayContentProvider.getInstance());
		typeCombo.getControl().setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		typeCombo.setInput(new KeystoreManager.EncryptionType[]{ KeystoreManager.EncryptionType.RSA_1024,
				KeystoreManager.EncryptionType.RSA_2048 });
		typeCombo.setSelection(new StructuredSelection(KeystoreManager.EncryptionType.RSA_2048));
		
		Label separator2 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator2.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).grab(true, false).create());

		Label lblOrgan = new Label(container, SWT.NONE);
		lblOrgan.setLayoutData(GridDataFactory.swtDefaults().create());
		lblOrgan.setText(Messages.CreateKeystoreDialog_CommonName_Label);

		commonNameLabel = new Text(container, SWT.BORDER);
		commonNameLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());
		commonNameLabel.setTextLimit(TEXT_LIMIT);
		commonNameLabel.addModifyListener(textModifyListener);

		Label lblOrganizationalName = new Label(container, SWT.NONE);
		lblOrganizationalName.setLayoutData(GridDataFactory.swtDefaults().create());
		lblOrganizationalName.setText(Messages.CreateKeystoreDialog_Organization_Label);

		organizationNameText = new Text(container, SWT.BORDER);
		organizationNameText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.span(2, 1).create());

		organizationNameText.setTextLimit(TEXT_LIMIT);
		organizationNameText.addModifyListener(textModifyListener);

		Label lblOrganizationUnit = new Label(container, SWT.NONE);
		lblOrganizationUnit.setLayoutData(GridDataFactory.swtDefaults().create());
		lblOrganizationUnit.setText(Messages.CreateKeystoreDialog_OrganizationUnit_Label);

		organizationUnitText = new Text(container, SWT.BORDER);
		organizationUnitText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.span(2, 1).create());
				
		organizationUnitText.setTextLimit(TEXT_LIMIT);
		organizationUnitText.addModifyListener(textModifyListener);
		Label lblNewLabel_1 = new Label(container, SWT.NONE);
		lblNewLabel_1.setLayoutData(GridDataFactory.swtDefaults().create());
		lblNewLabel_1.setText(Messages.CreateKeystoreDialog_Locale_Label);

		cityText = new Text(container, SWT.BORDER);
		cityText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());

		cityText.setTextLimit(TEXT_LIMIT);
		cityText.addModifyListener(textModifyListener);
		Label lblStateOrProvince = new Label(container, SWT.NONE);
		lblStateOrProvince.setLayoutData(GridDataFactory.swtDefaults().create());
		lblStateOrProvince.setText(Messages.CreateKeystoreDialog_State_Label);

		stateText = new Text(container, SWT.BORDER);
		stateText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());		
		stateText.setTextLimit(TEXT_LIMIT);
		stateText.addModifyListener(textModifyListener);
		Label lblCountryCodexx = new Label(container, SWT.NONE);
		lblCountryCodexx.setLayoutData(GridDataFactory.swtDefaults().create());
		lblCountryCodexx.setText(Messages.CreateKeystoreDialog_Country_Label);

		countryText = new Text(container, SWT.BORDER);
		countryText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());
		countryText.setTextLimit(2);
		countryText.addModifyListener(textModifyListener);

		return area;
	}

	/**
	 * Every text field registers this listener, so any edit reruns the whole validation, not just
	 * the check for the changed field.
	 */
	ModifyListener textModifyListener = new ModifyListener()
	{

		public void modifyText(ModifyEvent e)
		{
			validate();
		}

	};

	/**
	 * Each failing check overwrites errorMessage, so the message shown comes from the last failing
	 * check in code order. The checks run from the bottom field of the form up, so the topmost
	 * invalid field wins. For example, with an empty alias and an empty country, the alias message
	 * is shown. A null result clears the error and enables OK through setErrorMessage.
	 */
	protected void validate()
	{
		String errorMessage = null;
		if (StringUtil.isEmpty(countryText.getText()))
			errorMessage = Messages.CreateKeystoreDialog_No_Country_Error;
		if (StringUtil.isEmpty(stateText.getText()))
			errorMessage = Messages.CreateKeystoreDialog_No_State_Error;
		if (StringUtil.isEmpty(cityText.getText()))
			errorMessage = Messages.CreateKeystoreDialog_No_Locale_Error;
		if (StringUtil.isEmpty(organizationUnitText.getText()))
			errorMessage = Messages.CreateKeystoreDialog_No_Organization_Unit_Error;
		if (StringUtil.isEmpty(organizationNameText.getText()))
			errorMessage = Messages.CreateKeystoreDialog_No_Organization_Error;
		if (StringUtil.isEmpty(commonNameLabel.getText()))
			errorMessage = Messages.CreateKeystoreDialog_No_Common_Name_Error;

		if (StringUtil.isEmpty(getTextValue(validityText)))
		{
			errorMessage = Messages.CreateKeystoreDialog_No_Validity_Error;
			SWTUtils.updateLabelStatus(validityLabel, errorFont, errorColor, true);
		}
		else
		{
			try
			{
				// Parses only to test the text; okPressed parses it again to compute days.
				Integer.valueOf(getTextValue(validityText));
				SWTUtils.updateLabelStatus(validityLabel, errorFont, errorColor, true);
			}
			catch (Exception e)
			{
				errorMessage = Messages.CreateKeystoreDialog_Invalid_Validity_Error;
				SWTUtils.updateLabelStatus(validityLabel, errorFont, errorColor, false);
			}
		}

		// Password rules, applied after trimming: non-empty, at least six characters, and equal to
		// the confirmation. For example, "abc12" fails on length, and "abc123" against "abc124"
		// fails on match. The status is drawn on the confirm label.
		if (StringUtil.isEmpty(getTextValue(passwordText)))
		{
			errorMessage = Messages.CreateKeystoreDialog_No_Password_Error;
			SWTUtils.updateLabelStatus(confirmLabel, errorFont, errorColor, true);
		}
		else if (getTextValue(passwordText).length() < 6)
		{
			errorMessage = Messages.CreateKeystoreDialog_Invalid_Password_Error;
			SWTUtils.updateLabelStatus(confirmLabel, errorFont, errorColor, false);
		}
		else if (!getTextValue(passwordText).equals(getTextValue(confirmPassText)))
		{
			errorMessage = Messages.CreateKeystoreDialog_Password_Match_Error;
			SWTUtils.updateLabelStatus(confirmLabel, errorFont, errorColor, false);
		}
		else
		{
			SWTUtils.updateLabelStatus(confirmLabel, errorFont, errorColor, true);
		}

		if (StringUtil.isEmpty(getTextValue(aliasText)))
			errorMessage = Messages.CreateKeystoreDialog_No_Alias_Error;

		// An existing directory is rejected and an existing file is accepted. A path that does not
		// exist passes only if it is absolute. So a bare "my.keystore" fails unless that file
		// already exists relative to the working directory, while an absolute path to a new file
		// passes.
		if (StringUtil.isEmpty(getTextValue(locationText)))
		{
			errorMessage = Messages.CreateKeystoreDialog_No_Location_Error;
			SWTUtils.updateLabelStatus(locationLabel, errorFont, errorColor, true);
		}
		else
		{
			String locationValue = getTextValue(locationText);
			File location = new File(locationValue);
			if (location.exists())
			{
				if (location.isDirectory())
				{
					errorMessage = Messages.CreateKeystoreDialog_Invalid_Keystore_Error;
					SWTUtils.updateLabelStatus(locationLabel, errorFont, errorColor, false);
				}
				else
					SWTUtils.updateLabelStatus(locationLabel, errorFont, errorColor, true);
			}
			else if (location.isAbsolute())
			{
				SWTUtils.updateLabelStatus(locationLabel, errorFont, errorColor, true);
			}
			else
			{
				errorMessage = Messages.CreateKeystoreDialog_Invalid_Keystore_Error;
				SWTUtils.updateLabelStatus(locationLabel, errorFont, errorColor, false);

			}

		}
		// Goes through the override below, which also enables or disables OK.
		setErrorMessage(errorMessage);
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// Runs only once OK exists, because setErrorMessage reads that button. This first pass
		// disables OK while the fields are still empty.
		validate();
	}

	/**
	 * @return the keystoreManager
	 */
	protected KeystoreManager getKeystoreManager()
	{
		// Looked up from the plugin singleton on each call rather than cached in the dialog.
		return MobilePlugin.getDefault().getKeystoreManager();
	}

	@Override
	protected void okPressed()
	{
		// The first selected element is the encryption type chosen in the read-only combo.
		StructuredSelection selection = (StructuredSelection) typeCombo.getSelection();
		KeystoreManager.EncryptionType encryptionType = (KeystoreManager.EncryptionType) selection.getFirstElement();
		
		// Validity is entered in years and passed as days. For example, 25 becomes 25 * 365 = 9125
		// and is sent as the string "9125". OK is enabled only after validate has parsed this
		// text.
		IStatus status = getKeystoreManager().createKeystore(
				encryptionType, getTextValue(locationText), getTextValue(passwordText), 
				getTextValue(aliasText), String.valueOf(Integer.valueOf(getTextValue(validityText)) * 365), 
				getTextValue(commonNameLabel), getTextValue(organizationUnitText), 
				getTextValue(organizationNameText), getTextValue(cityText), 
				getTextValue(stateText), getTextValue(countryText));
		// Results are stored only on success, and then super.okPressed closes the dialog with the
		// OK return code.
		if (status.isOK())
		{
			password = getTextValue(passwordText);
			keystoreFile = getTextValue(locationText);
			alias = getTextValue(aliasText);
			super.okPressed();
		}
		else
		{
			// On failure the dialog stays open so the user can change the fields. A status with a
			// message shows that message inside the formatted generation error. A status without
			// one gets a separate title and text.
			if (status.getMessage() != null)
			{
				MessageDialog.openError(getShell(), Messages.CreateKeystoreDialog_Keystore_Gen_Error_Title,
						MessageFormat.format(Messages.CreateKeystoreDialog_Keystore_Gen_Error_Message, status.getMessage()));
			}
			else
			{
				MessageDialog.openError(getShell(), Messages.CreateKeystoreDialog_Keytool_Not_Found_Error_Title,
						Messages.CreateKeystoreDialog_Keytool_Not_Found_Error_Message);
			}
		}
	}

	@Override
	public boolean close()
	{
		// The font exists only after createDialogArea has run. The null check covers a close
		// before the contents existed, and a repeated close.
		if (errorFont != null)
		{
			errorFont.dispose();
			errorFont = null;
			errorColor = null;
		}
		// The title image is disposed only if the shell really closed, since a vetoed close still
		// shows it.
		boolean closed = super.close();
		if (closed && titleImage != null)
		{
			titleImage.dispose();
			titleImage = null;
		}
		return closed;
	}

	/**
	 * Trimming makes whitespace-only input count as empty and drops surrounding spaces from every
	 * value, the password included.
	 */
	private String getTextValue(Text text)
	{
		return text.getText().trim();
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		// Null unless the keystore was created successfully; the same holds for the alias and
		// keystore file getters.
		return password;
	}

	/**
	 * @return the alias
	 */
	public String getAlias()
	{
		return alias;
	}

	/**
	 * @return the keystoreFile
	 */
	public String getKeystoreFile()
	{
		return keystoreFile;
	}

	@Override
	public void setErrorMessage(String newErrorMessage)
	{

		super.setErrorMessage(newErrorMessage);
		// Enables OK exactly when there is no error. getButton returns null until the button bar
		// exists, so this override must not run before createButtonsForButtonBar.
		Button button = getButton(IDialogConstants.OK_ID);
		button.setEnabled(newErrorMessage == null);
	}
}
