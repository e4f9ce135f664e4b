/*
 * Adds Tizen-specific checks and a preferences link to the shared package configuration component.
 * createContents builds the base controls, appends a link that opens the Tizen preference page,
 * loads the keystore password and path from TizenSDKTools, and validates. The link reloads both
 * values and validates again once the dialog returns. validate requires, in order, a located Tizen
 * SDK, a keystore password and a keystore path, reporting the first one missing as an error under
 * the status key KEY and posting an OK status only when all three are present.
 */
package com.solroro.titanium.tizen.ui.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.solroro.titanium.mobile.ui.AbstractPackageConfigurationComponent;
import com.solroro.titanium.tizen.core.TizenSDKEntity;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.tizen.core.TizenSDKTools;
import com.solroro.titanium.tizen.ui.ITizenUIConstants;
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

public class TizenPackagingComponent extends AbstractPackageConfigurationComponent
{
	/**
	 * Package node name that setPackageNode assigns for the base component.
	 */
	private static final String TIZEN_PACKAGE_NODE = "tizen"; //$NON-NLS-1$
	/**
	 * Cached keystore settings; they are read in createContents and after the preferences link is
	 * used, not on every validate.
	 */
	private String keystorePassword, keystorePath;

	/**
	 * Constructor.
	 */
	public TizenPackagingComponent()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param tizenPlatformConfiguration
	 */
	public TizenPackagingComponent(PlatformPackageConfiguration tizenPlatformConfiguration)
	{
		super();
		// The tab passes its own configuration here, so both share one object.
		configuration = tizenPlatformConfiguration;
	}

	public Composite createContents(Composite parent)
	{
		Composite composite = super.createContents(parent);

		Link prefsLink = new Link(composite, SWT.NONE);
		prefsLink.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		prefsLink.setText(Messages.TizenPackagingComponent_LinkText);
		prefsLink.setToolTipText(Messages.TizenPackagingComponent_LinkTooltip);
		// Clicking the link opens the preference dialog filtered to show only the Tizen page.
		prefsLink.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
					UIUtils.getActiveShell(),
					ITizenUIConstants.PREFERENCE_PAGE_ID,
					new String[] { ITizenUIConstants.PREFERENCE_PAGE_ID },
					null);
				dialog.open();
				// Read again after the dialog returns, so changes made on the preference page are
				// picked up before validating.
				keystorePassword = TizenSDKTools.getKeystorePassword();
				keystorePath = TizenSDKTools.getKeystorePath();
				validate();
			}
		});
		Dialog.applyDialogFont(composite);

		// Set the values
		keystorePassword = TizenSDKTools.getKeystorePassword();
		keystorePath = TizenSDKTools.getKeystorePath();
		applySavedValues();
		validate();
		return composite;
	}

	protected void setPackageNode()
	{
		packageNode = TIZEN_PACKAGE_NODE;
	}

	/**
	 * @see com.solroro.titanium.mobile.ui.AbstractPackageConfigurationComponent#validate()
	 */
	@Override
	public void validate()
	{
		super.validate();

		// The checks run in order and the first failure returns at once; for example, with no SDK
		// located, a missing password is not reported until an SDK is found.
		SDKEntity entity = TizenSDKLocator.getInstance().getLatestVersion();
		IStatus status = new Status(IStatus.OK, "com.solroro.titanium.tizen.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (entity == null)
		{
			status = new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", Messages.TizenPackagingComponent_SetPreferencesPath); //$NON-NLS-1$
			setStatus(status);
			return;
		}

		if (StringUtil.isEmpty(keystorePassword))
		{
			status = new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", Messages.TizenPackagingComponent_ConfigureKeystorePassword); //$NON-NLS-1$
			setStatus(status);
			return;
		}
		if (StringUtil.isEmpty(keystorePath))
		{
			status = new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", Messages.TizenPackagingComponent_ConfigureKeystoreLocation); //$NON-NLS-1$
			setStatus(status);
			return;
		}

		// Only the success path posts the OK status under the same key, replacing any earlier
		// error.
		statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
	}

	private void setStatus(IStatus status)
	{
		// Only non-OK statuses are posted; validate calls this only with errors.
		if (!status.isOK())
		{
			statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
		}
	}

	@Override
	public void saveSettings()
	{
		super.saveSettings();
		// Always the latest located SDK, whatever SDK version the launch configuration was loaded
		// with.
		configuration.setSDKEntity((TizenSDKEntity) TizenSDKLocator.getInstance().getLatestVersion());
	}
}
