/*
 * Adds BlackBerry packaging controls and checks to the shared package configuration component.
 * createContents places a link to the BlackBerry preference page below the base controls, stores
 * the keystore password, applies saved values and then validates. validate adds a check for a
 * located SDK and a check for a keystore password to the base validation, and reports the result
 * through the status collector. saveSettings stores the latest located SDK in the configuration.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKEntity;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.mobile.ui.AbstractPackageConfigurationComponent;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class BlackBerryPackagingComponent extends
		AbstractPackageConfigurationComponent {

	/**
	 * The value that setPackageNode gives to packageNode.
	 */
	private static final String BLACKBERRY_PACKAGE_NODE = "blackberry"; //$NON-NLS-1$

	/**
	 * A cached copy of the keystore password. It is read when the contents are created and again
	 * after the preference dialog closes, and validate reads only this copy.
	 */
	private String keyStorePass;

	/**
	 * Leaves configuration as the base class leaves it, unlike the constructor below.
	 */
	public BlackBerryPackagingComponent() {
	}

	public BlackBerryPackagingComponent(PlatformPackageConfiguration configuration) {
		this.configuration = configuration;
	}

	protected void setPackageNode() {
		packageNode = BLACKBERRY_PACKAGE_NODE;
	}

	public Composite createContents(Composite parent) {
		Composite composite = super.createContents(parent);
		Link preferenceLink = new Link(composite, SWT.NONE);
		preferenceLink.setLayoutData(GridDataFactory.swtDefaults().span(2, 1)
				.create());
		preferenceLink
				.setText(com.solroro.titanium.mobile.ui.blackberry.wizard.Messages.BlackBerryPackagingPage_preferencesLink);
		preferenceLink
				.setToolTipText(com.solroro.titanium.mobile.ui.blackberry.wizard.Messages.BlackBerryPackagingPage_changeDebugTokenLocationTooltip);
		preferenceLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
						UIUtils.getActiveShell(), "com.solroro.titanium.blackberry.preference.page", //$NON-NLS-1$
						new String[] { "com.solroro.titanium.blackberry.preference.page" }, null); //$NON-NLS-1$
				dialog.open();
				// The password is read again after the dialog, so one entered in the preferences
				// clears the missing-password error at once.
				keyStorePass = BlackBerrySDKTools.getKeystorePassword();
				validate();
			}
		});
		Dialog.applyDialogFont(composite);
		// The password is stored before validate runs, so the first validation sees the current
		// password.
		keyStorePass = BlackBerrySDKTools.getKeystorePassword();
		applySavedValues();
		validate();
		return composite;
	}

	public void validate() {
		super.validate();
		// The SDK check comes first, so with no SDK and an empty password only the missing-SDK
		// error is shown.
		SDKEntity sdk = BlackBerrySDKLocator.getInstance().getLatestVersion();
		// When both checks pass, this OK status with an empty message replaces an earlier error
		// held under the same key.
		IStatus status = new Status(IStatus.OK, "com.solroro.titanium.mobile.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (sdk == null) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
					com.solroro.titanium.mobile.ui.blackberry.wizard.Messages.BlackBerryPackagingPage_missingBlackBerrySDK);
		} else if (StringUtil.isEmpty(keyStorePass)) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
					com.solroro.titanium.mobile.ui.blackberry.wizard.Messages.BlackBerryPackagingPage_missingKeystorePassword);
		}
		// The same key is used on every call, so each validation replaces the result of the one
		// before.
		statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
	}

	public void saveSettings() {
		super.saveSettings();
		// Stores the latest SDK the locator finds, not one the user picked; validate treats null
		// as a possible result of getLatestVersion.
		configuration.setSDKEntity((BlackBerrySDKEntity) BlackBerrySDKLocator
				.getInstance().getLatestVersion());
	}

}
