/*
 * Preference page for the Tizen SDK location, the signing keystore and certificate files, and the
 * keystore password. The SDK path and the two file paths are field editors saved to the
 * instance-scope store of the Tizen core bundle. The password lives in a plain text control and
 * goes to Eclipse secure storage instead. initialize needs the password control that
 * createMobileOptions creates. The label, action-control and error-message hooks read the editors
 * created there and skip any that do not exist yet.
 */
package com.solroro.titanium.tizen.ui.preferences;

import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.mobile.ui.preferences.AsyncMobileSDKFieldEditor;
import com.solroro.titanium.mobile.ui.preferences.BasePlatformFieldEditorPreferencePage;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.tizen.ui.TizenUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.preferences.AptanaPreferencePage;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class TizenSDKPreferencePage extends BasePlatformFieldEditorPreferencePage
{
	private static final String TIZEN_SDK = "Tizen SDK";

	private TizenSDKFieldEditor tizenSDKRoot;
	private KeyStoreFileFieldEditor keyStore;
	private KeyStoreFileFieldEditor keyStoreCertificate;
	/**
	 * Not a field editor, so it is loaded in initialize, cleared in performDefaults and saved in
	 * performOk by hand.
	 */
	private Text tizenKeystorePassword;
	

	/**
	 * SDK path editor whose validity comes from loading a Tizen SDK locator for the entered path
	 * rather than from a file check.
	 */
	private class TizenSDKFieldEditor extends AsyncMobileSDKFieldEditor
	{

		public TizenSDKFieldEditor(String name, String labelText, Composite parent)
		{
			super(TIZEN_SDK, name, labelText, parent);
		}

		@Override
		protected boolean isValid(IPath path)
		{
			try
			{
				SDKManager sdkManager = getSDKManager();
				TizenSDKLocator sdkLocator = (TizenSDKLocator) sdkManager.getSDKLocator(TizenSDKLocator.class, path);
				
				// Reload the locator so the path will be set
				sdkLocator.reset();

				IStatus loadingStatus = sdkLocator.getInitializationStatus();

				// Warnings count as invalid too: an ERROR or WARNING status is shown on the editor
				// and rejects the path, while INFO or OK accepts it.
				if (loadingStatus.getSeverity() == IStatus.ERROR
						|| loadingStatus.getSeverity() == IStatus.WARNING)
				{
					setStatus(loadingStatus);
					return false;
				}
				return true;
			}
			catch (Exception e)
			{
				// Any failure while locating, including a failed cast, is logged. It is then shown
				// as an ERROR status carrying the exception message, and the path is rejected.
				IdeLog.logError(TizenUIPlugin.getDefault(), e);
				IStatus status = new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", e.getMessage(), e); //$NON-NLS-1$
				setStatus(status);
			}
			return false;
		}

	}
	
	@Override
	protected void initialize()
	{
		super.initialize();

		try
		{
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault().node("com/solroro/titanium/tizen"); //$NON-NLS-1$
			// Shows an empty field when no password is stored; a storage failure is only logged
			// and leaves the control unchanged.
			tizenKeystorePassword.setText(prefs.get("TIZEN_KEYSTORE_PASSWORD", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (StorageException e)
		{
			IdeLog.logError(TizenUIPlugin.getDefault(), e);
		}
	}
	
	/**
	 * File editor for the keystore and certificate paths that accepts an empty path and otherwise
	 * requires the file to exist.
	 */
	class KeyStoreFileFieldEditor extends FileFieldEditor {
		/**
		 * Kept so the browse button can be fetched for the parent it was created in.
		 */
		Composite parent;

		/**
		 * The raw label, kept without form formatting for use inside the invalid-file message.
		 */
		private String displayName;

		public KeyStoreFileFieldEditor(String name, String labelText,
				boolean enforceAbsolute, int validationStrategy, Composite parent) {

			super(name, StringUtil.makeFormLabel(labelText), enforceAbsolute,
					validationStrategy, parent);

			displayName = labelText;
			this.parent = parent;
			setErrorMessage(null);

		}

		@Override
		public boolean isValid() {

			return super.isValid();

		}

		@Override
		protected boolean doCheckState() {
			// Example: an empty field passes. A path to a missing file fails with the
			// invalid-keystore message naming this editor's own label.
			String text = getTextControl().getText();
			if (!StringUtil.isEmpty(text)) {
				if (!new File(text).exists()) {
					setErrorMessage(MessageFormat.format(
							Messages.TizenSDKPreferencePage_InvalidKeystore,
							displayName));
					return false;
				}
			}
			setErrorMessage(null);
			return true;
		}

		public Label getLabel() {
			return getLabelControl();
		}

		public Button getChangeButton() {
			return getChangeControl(parent);
		}

	}
		
	@Override
	protected void performDefaults()
	{
		super.performDefaults();
		// The password is outside the preference store, so restoring defaults has to clear it
		// separately; nothing is stored until OK.
		tizenKeystorePassword.setText(""); //$NON-NLS-1$
	}

	@Override
	public boolean performOk()
	{
		// set the keystore password from this preference page
		try {
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault().node("com/solroro/titanium/tizen"); //$NON-NLS-1$
			// The final true asks secure storage to encrypt the value, and flush writes it out.
			// Any failure is only logged and does not stop the base save below.
			prefs.put("TIZEN_KEYSTORE_PASSWORD", tizenKeystorePassword.getText(), true); //$NON-NLS-1$
			prefs.flush();
		} catch (Exception e) {
			IdeLog.logError(TizenUIPlugin.getDefault(), "Failed to save Tizen keystore password", e); //$NON-NLS-1$
		}
		
		// The base page's OK handling runs whether or not the password was saved, and its result
		// is what this returns.
		return super.performOk();
	}
	
	protected void createGeneralOptions()
	{
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(), Messages.TizenSDKPreferencePage_General);
		// Three columns fit a file editor's label, text field and browse button. The password row
		// uses only two of them.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		tizenSDKRoot = new TizenSDKFieldEditor("TIZEN_SDK_PATH", StringUtil.makeFormLabel(Messages.TizenSDKPreferencePage_SDK_Location), group); //$NON-NLS-1$
		tizenSDKRoot.setPage(this);
		addField(tizenSDKRoot);

		keyStore = new KeyStoreFileFieldEditor("TIZEN_KEYSTORE_PATH", //$NON-NLS-1$
				Messages.TizenSDKPreferencePage_keystore, true,
				FileFieldEditor.VALIDATE_ON_KEY_STROKE, group);
		keyStore.setFileExtensions(new String[] {"*.p12", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
		addField(keyStore);

		keyStoreCertificate = new KeyStoreFileFieldEditor("TIZEN_CERTIFICATE_PATH", //$NON-NLS-1$
				Messages.TizenSDKPreferencePage_certificate, true,
				FileFieldEditor.VALIDATE_ON_KEY_STROKE, group);
		keyStoreCertificate.setFileExtensions(new String[] {"*.cer", "*.*"}); //$NON-NLS-1$ //$NON-NLS-2$
		addField(keyStoreCertificate);

		new Label(group, SWT.NONE).setText(StringUtil.makeFormLabel(Messages.TizenSDKPreferencePage_password));
		tizenKeystorePassword = new Text(group, SWT.PASSWORD | SWT.BORDER);
		tizenKeystorePassword.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
	}

	@Override
	protected void createMobileOptions()
	{
		createGeneralOptions();
	}

	@Override
	protected void createErrorIndicator(StatusCollector statusCollector)
	{
		// Only the SDK editor reports to the status collector; the keystore editors' errors
		// surface through getSDKErrorMessage.
		tizenSDKRoot.setStatusCollection(statusCollector);
	}

	@Override
	protected List<Control> getLabels()
	{
		// Editors not yet created are skipped, so an empty list comes back before
		// createGeneralOptions has run.
		List<Control> labels = new ArrayList<Control>();
		if (tizenSDKRoot != null)
		{
			labels.add(tizenSDKRoot.getLabel());
		}
		if (keyStore != null)
		{
			labels.add(keyStore.getLabel());
		}
		if (keyStoreCertificate != null)
		{
			labels.add(keyStoreCertificate.getLabel());
		}

		return labels;
	}

	@Override
	protected List<Control> getActionControls()
	{
		List<Control> actionControls = new ArrayList<Control>();
		if (tizenSDKRoot != null)
		{
			actionControls.add(tizenSDKRoot.getChangeButton());
		}
		if (keyStore != null)
		{
			actionControls.add(keyStore.getChangeButton());
		}
		if (keyStoreCertificate != null)
		{
			actionControls.add(keyStoreCertificate.getChangeButton());
		}

		return actionControls;
	}

	@Override
	protected String getSDKErrorMessage()
	{
		// The first non-empty error wins, checked in the order SDK path, certificate, keystore;
		// null means none of them reports one.
		if (tizenSDKRoot != null && !StringUtil.isEmpty(tizenSDKRoot.getErrorMessage()))
		{
			return tizenSDKRoot.getErrorMessage();
		}
		if (keyStoreCertificate != null
				&& !StringUtil.isEmpty(keyStoreCertificate.getErrorMessage()))
		{
			return keyStoreCertificate.getErrorMessage();
		}
		if (keyStore != null && !StringUtil.isEmpty(keyStore.getErrorMessage()))
		{
			return keyStore.getErrorMessage();
		}

		return null;
	}

	@Override
	protected IPreferenceStore doGetPreferenceStore()
	{
		// A new store is made on each call, in instance scope under the Tizen core bundle's name,
		// so values saved here are read under that name.
		return new ScopedPreferenceStore(EclipseUtil.instanceScope(), "com.solroro.titanium.tizen.core"); //$NON-NLS-1$
	}

}
