/*
 * Builds the iOS packaging form, with certificate, keychain, provisioning profile and SDK
 * selectors, plus output format and location fields only for ad-hoc builds that require output.
 * Each combo listener writes the choice into the shared IOSConfiguration, then calls validate and
 * fires a selection event to page listeners. validate folds the per-field checks into one status,
 * and contributor validation runs only when no field error was found. createPageContents must run
 * before the refresh and save paths, because updateSDKCombo and refreshCertificates dereference
 * combos that it creates.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.iphone.IOSConfigurationHelper;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.ui.FieldStatusHelper;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;

@SuppressWarnings("restriction")
public class SimpleiPhonePackagingComponent extends AbstractiPhonePackagingComponent
{
	protected Label selectCertificateLabel;

	private ComboViewer sdkCombo;
	private Label selectProfileLabel;
	private ComboViewer selectCertificateCombo;
	private ComboViewer provProfileCombo;
	private ComboViewer keychainCombo;

	private Label selectProfileStatus;
	private Label selectCertStatus;
	private Label locationStatus;
	private Text locationText;
	private Label sdkVersionStatus;

	/**
	 * Text of the separator entry returned by IOSConfigurationUIHelper.refreshCertificates;
	 * isCertValid treats a combo text equal to it as no certificate chosen.
	 */
	private String certSeparator;
	/**
	 * Separator entry text for the profile combo, returned by the helper; isProfileValid compares
	 * the combo text against it.
	 */
	private String provSeparator;
	/**
	 * Created only in the ad-hoc, output-required branch of createPageContents, so it stays null
	 * otherwise and saveSettings checks it first.
	 */
	private Combo typeCombo;

	public SimpleiPhonePackagingComponent()
	{
		// With both arguments null, the constructor chain falls through to the standard packager
		// launch type.
		this(null, null);
	}

	public SimpleiPhonePackagingComponent(IOSConfiguration iosConfiguration)
	{
		this(iosConfiguration,null);
	}

	public SimpleiPhonePackagingComponent(IOSConfiguration iosConfiguration, String launchTypeId)
	{
		// An explicit id wins; otherwise an ad-hoc configuration that requires output gets the
		// ad-hoc packager type, and anything else, including a null configuration, gets the
		// standard packager type.
		super(iosConfiguration, launchTypeId != null ? launchTypeId
				: iosConfiguration != null && iosConfiguration.isAdHoc() && iosConfiguration.isOutputRequired() ? "com.solroro.titanium.mobile.ui.ios.adhoc.packager.launchConfigurationType" //$NON-NLS-1$
						: "com.solroro.titanium.mobile.ui.ios.packager.launchConfigurationType"); //$NON-NLS-1$
	}

	public void setIOSConfiguration(IOSConfiguration iosConfiguration)
	{
		this.iosConfiguration = iosConfiguration;
		// A no-op until createKeychainSection has built the keychain combo.
		refreshKeychain();
	}

	@Override
	protected Composite createPageContents(Composite composite)
	{
		// iosConfiguration must be non-null from here on; distribution builds get the ad-hoc or
		// distribution text, and other builds get instructions derived from the configuration.
		if (iosConfiguration.isDistribution())
		{
			descriptionLabel.setText(iosConfiguration.isAdHoc() ? Messages.IPhoneDistributePage_AdHocDescription : Messages.IPhoneDistributePage_Description);
		}
		else
		{
			descriptionLabel.setText(IOSConfigurationMessages.getInstructionsText(iosConfiguration));
		}

		// Profiles are loaded before the sections are built because createProfilesSection reads
		// getProfiles to set its initial status and fill its combo.
		refreshProfiles();

		// Each section adds a status label, a label and a control in turn, so the call order fixes
		// the row order on screen.
		createCertificateSection(composite);
		createKeychainSection(composite);
		createProfilesSection(composite);

		sdkVersionStatus = FieldStatusHelper.createStatusLabel(composite, true, true);
		Link sdkVersionLabel = new Link(composite, SWT.NONE);
		sdkVersionLabel.setText(StringUtil.makeFormLabel(Messages.IPhoneDistributePage_SelectSDKVersionLabel));
		sdkVersionLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		sdkVersionLabel.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Opens the iOS preference page filtered to that single page; once the dialog
				// closes, the SDK list is reloaded so SDKs configured there appear.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(),
						"com.solroro.titanium.ios.preference.page", new String[] { "com.solroro.titanium.ios.preference.page" }, //$NON-NLS-1$ //$NON-NLS-2$
						null, PreferencesUtil.OPTION_FILTER_LOCKED);
				dlg.open();
				sdkCombo.getControl().setFocus();
				updateSDKCombo();
				sdkCombo.getControl().setFocus();
			}
		});
		// The link listener above refers to sdkCombo, but it only runs on a click, by which time
		// the combo exists.
		sdkCombo = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		sdkCombo.getControl().setLayoutData(GridDataFactory.fillDefaults().create());
		sdkCombo.setContentProvider(ArrayContentProvider.getInstance());
		sdkCombo.setLabelProvider(new LabelProvider());
		// Fills the list and, with nothing selected yet, selects the latest SDK, then validates.
		updateSDKCombo();

		iosConfiguration.restoreSettings();

		// Without this branch typeCombo, locationText and locationStatus stay null, and validate,
		// refreshSettings and saveSettings skip the output checks.
		if (iosConfiguration.isAdHoc() && iosConfiguration.isOutputRequired())
		{
			typeCombo = IOSConfigurationUIHelper.createOutputFormatCombo(composite, new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					validate();
				}
			}, iosConfiguration);

			locationStatus = FieldStatusHelper.createStatusLabel(composite, false, true);
			locationText = IOSConfigurationUIHelper.createOutputLocationText(composite, new ModifyListener() {

				@Override
				public void modifyText(ModifyEvent e) {
					validate();
				}
			}, iosConfiguration);
		}

		// Fills the keychain combo now that it exists; createKeychainSection only created it
		// empty.
		refreshKeychain();

		return composite;
	}

	/**
	 * The status label starts in the valid state only when the configuration already holds at
	 * least one profile.
	 */
	private void createProfilesSection(Composite composite)
	{
		// profile selector
		selectProfileStatus = FieldStatusHelper.createStatusLabel(composite, iosConfiguration.getProfiles() != null && iosConfiguration.getProfiles().size() > 0, true);
		selectProfileLabel = new Label(composite, SWT.NONE);
		selectProfileLabel.setText(StringUtil.makeFormLabel(Messages.IPhoneDistributePage_SelectProfileLabel));
		selectProfileLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create());

		provProfileCombo = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		final Combo provCombo = provProfileCombo.getCombo();
		provCombo.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		provProfileCombo.setContentProvider(ArrayContentProvider.getInstance());
		provProfileCombo.setLabelProvider(new LabelProvider());
		// With no profiles the combo stays empty, which validate reports as the no-profile error.
		if (iosConfiguration.getProfiles() != null && !iosConfiguration.getProfiles().isEmpty())
		{
			updateProvisioningSelect(iosConfiguration.getProfiles(), iosConfiguration.getUUIDAttributeValue());
		}

		provProfileCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			/**
			 * Skips over the separator entry and stores the selected profile in the configuration.
			 */
			public void selectionChanged(SelectionChangedEvent event)
			{
				// When the separator is picked, selection moves to the next index and wraps to 0
				// at the end; for example, with 5 items and the separator at index 4, newIndex
				// becomes 5, equals the count, and resets to 0.
				if (!isProfileValid())
				{
					int newIndex = provCombo.getSelectionIndex() + 1;
					if (newIndex == provCombo.getItemCount())
					{
						newIndex = 0;
					}
					provProfileCombo.setSelection(new StructuredSelection(iosConfiguration.getProfiles()
							.get(newIndex)));
				}
				// The UUID, app id and display string of the selected profile are stored as three
				// configuration attributes.
				ProvisioningProfile profile = (ProvisioningProfile) ((StructuredSelection) provProfileCombo
						.getSelection()).getFirstElement();
				if (profile != null)
				{
					String uuid = profile.getUUID();
					String appid = profile.getAppid();
					String name = profile.toString();
					iosConfiguration.setUUIDAttributeValue(uuid);
					iosConfiguration.setAttributeValue(iosConfiguration.getProfileAppIDAttributeName(),
							appid);
					iosConfiguration.setAttributeValue(iosConfiguration.getProvisioningProfileAttributeName(),
							name);
				}
				// Validation runs before listeners are notified, so they see the updated status.
				validate();
				fireSelectionChangedEvent(provProfileCombo.getCombo());
			}
		});
	}

	/**
	 * The certificate status label starts valid only when the configuration already reports a
	 * certificate.
	 */
	private void createCertificateSection(Composite composite)
	{
		boolean hasCert = iosConfiguration != null ? iosConfiguration.hasCert() : false; // we already have certificate information
		// The recent list is updated before refreshCertificates fills the combo.
		retrieveRecentList();
		selectCertStatus = FieldStatusHelper.createStatusLabel(composite, hasCert, true);
		selectCertificateLabel = new Label(composite, SWT.NONE);
		selectCertificateLabel.setText(getSelectCertificateLabel());
		selectCertificateLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		selectCertificateCombo = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		final Combo selectCombo = selectCertificateCombo.getCombo();
		selectCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectCertificateCombo.setContentProvider(ArrayContentProvider.getInstance());
		selectCertificateCombo.setLabelProvider(new LabelProvider());
		selectCertificateCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			/**
			 * Skips over the separator entry and stores the selected certificate in the configuration.
			 */
			public void selectionChanged(SelectionChangedEvent event)
			{
				// Same separator skip as for profiles, selecting by index directly; the combo
				// text, not an object, is then stored as the certificate attribute.
				if (!isCertValid())
				{
					int newIndex = selectCombo.getSelectionIndex() + 1;
					if (newIndex == selectCombo.getItemCount())
					{
						newIndex = 0;
					}
					selectCombo.select(newIndex);
				}
				iosConfiguration.setCertificateAttributeValue(selectCombo.getText());
				validate();
				fireSelectionChangedEvent(selectCombo);
			}
		});

		// The initial fill uses the configuration's prerequisite info, whereas the refresh paths
		// pass null.
		refreshCertificates(iosConfiguration.getPrereq());
	}

	/**
	 * Adds the keychain selection to the page.
	 * 
	 * @param composite
	 *            the composite object where the section is added
	 */
	private void createKeychainSection(Composite composite)
	{
		// keychain combo
		FieldStatusHelper.createStatusLabel(composite, true, true);
		Label keychainLabel = new Label(composite, SWT.NONE);
		keychainLabel.setText(StringUtil.makeFormLabel(Messages.SimpleiPhonePackagingComponent_SelectKeychain_Label));
		keychainLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).create());
		keychainLabel.setToolTipText(Messages.SimpleiPhonePackagingComponent_Keychain_tooltip);
		// Left empty here; refreshKeychain fills it once the page is built.
		keychainCombo = new ComboViewer(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		final Combo selectCombo = keychainCombo.getCombo();
		selectCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		selectCombo.setToolTipText(Messages.SimpleiPhonePackagingComponent_Keychain_tooltip);
		keychainCombo.setContentProvider(ArrayContentProvider.getInstance());
		keychainCombo.setLabelProvider(new LabelProvider());
		keychainCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			/**
			 * Stores the selected keychain; the first entry means no keychain.
			 */
			public void selectionChanged(SelectionChangedEvent event)
			{
				String value = null;
				// Index 0 stands for no keychain, so only a later entry is stored; empty text is
				// also stored as null.
				if (selectCombo.getSelectionIndex() > 0)
				{
					value = selectCombo.getText();
				}
				iosConfiguration.setKeychain(StringUtil.isEmpty(value) ? null : value);
				validate();
				fireSelectionChangedEvent(selectCombo);
			}
		});
	}

	/**
	 * Keychain availability is checked only when the configuration has a Titanium project and is
	 * false otherwise; the stored keychain is passed so the helper can reselect it.
	 */
	private void refreshKeychain()
	{
		if (keychainCombo != null)
		{
			boolean isKeychainAvailable = false;
			String keychain = null;
			if (iosConfiguration != null)
			{
				if (iosConfiguration.getTiProject() != null)
				{
					isKeychainAvailable = IOSConfigurationHelper
							.isKeyChainAvailable(iosConfiguration.getTiProject().getProject());
				}
				keychain = iosConfiguration.getKeychain();
			}
			IOSConfigurationUIHelper.refreshKeychain(keychainCombo, keychain, isKeychainAvailable);
		}
	}

	@Override
	protected void createRefreshButton(Composite container)
	{
		// Unlike the SDK link, this dialog is not filtered; after it closes, certificates,
		// profiles and SDKs are rescanned and the form is revalidated.
		Link manageLink = new Link(container, SWT.PUSH);
		manageLink.setText(Messages.IPhoneDistributePage_ManageLink);
		manageLink.setLayoutData(GridDataFactory.fillDefaults()
				.align(SWT.END, SWT.CENTER).grab(true, false).create());
		manageLink.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(),
						"com.solroro.titanium.ios.preference.page", new String[] { "com.solroro.titanium.ios.preference.page" }, null); //$NON-NLS-1$ //$NON-NLS-2$
				dialog.open();
				if (iosConfiguration != null)
				{
					// Re-scan user's certificate and provisioning profiles
					IOSConfigurationHelper.getLocalProvisioningProfiles(iosConfiguration.getProfileType());
					if (iosConfiguration.getTiProject() != null)
					{
						// Reselects using the UUID already stored in the configuration, so the
						// user's choice survives the rescan.
						updateProvisioningSelect(
								iosConfiguration.getTiProject().getIPhoneProvisioningProfiles(iosConfiguration.getProfileType()),
								iosConfiguration.getIOSAttributeValue(iosConfiguration.getUUIDAttributeName()));
					}
					// Passing null means the refresh has no prerequisite info, unlike the initial
					// fill.
					refreshCertificates(null);
					updateSDKCombo();
					validate();
				}
			}
		});

		// The superclass creates refreshButton, so its layout can only be changed after this call.
		super.createRefreshButton(container);
		refreshButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
	}

	@Override
	public void refreshContents()
	{
		refreshSettings();
	}

	@Override
	public void validate()
	{
		// Each failing check below overwrites errorMessage, so when several fail the one checked
		// last is shown: ad-hoc SDK, then location, SDK list, profile and certificate; for
		// example, a missing certificate plus an unwritable location shows the location error.
		IStatus status = new Status(IStatus.OK, "com.solroro.titanium.mobile", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String errorMessage = null;
		
		// isCertValid returns true when the combo is null, so the null and empty-list cases are
		// tested separately here.
		boolean certInvalid = !isCertValid() || selectCertificateCombo == null || selectCertificateCombo.getCombo().getItemCount() == 0;
		if (certInvalid) 
		{
			errorMessage = Messages.IPhoneDistributePage_SelectCertError;
		}
		FieldStatusHelper.setStatusLabel(selectCertStatus, !certInvalid);

		if (provProfileCombo != null)
		{
			String profile = provProfileCombo.getCombo().getText();
			String provError = null;
			// Profile checks run in order: an empty list, then no text, then, only with a Titanium
			// project, an app id that does not match the project's.
			if (provProfileCombo.getCombo().getItemCount() == 0)
			{
				provError = Messages.IPhoneDistributePage_NoProfileError;
			}
			else if (profile == null || profile.length() == 0)
			{
				provError = Messages.IPhoneDistributePage_SelectProfileError;
			}
			else
			{
				if (iosConfiguration.getTiProject() != null)
				{
					ProvisioningProfile selectedProfile = (ProvisioningProfile) ((StructuredSelection) provProfileCombo
							.getSelection()).getFirstElement();
					String appID = iosConfiguration.getTiProject().getAppID();
					if (!IOSConfigurationHelper.isAppIdValid(selectedProfile, appID))
					{
						provError = MessageFormat
								.format(Messages.IPhoneDistributePage_SelectProfileAppIdError,
										selectedProfile.getAppid(), appID);
					}
				}
			}
			if (provError != null)
			{
				errorMessage = provError;
			}
			FieldStatusHelper.setStatusLabel(selectProfileStatus, provError == null);
		}
		if (sdkCombo != null)
		{
			// Only the number of listed SDKs is checked, not whether one is selected.
			boolean hasSDK = sdkCombo.getCombo().getItemCount() > 0;
			FieldStatusHelper.setStatusLabel(sdkVersionStatus, hasSDK);
			if (!hasSDK)
			{
				errorMessage = Messages.IPhoneDistributePage_SelectSDKError;
			}
		}
		if (locationText != null)
		{
			// The text is read as an OS path and must be writable; an unwritable path sets the
			// location error and marks its status label invalid.
			boolean writablePath = IOUtil.isWritablePath(Path.fromOSString(locationText.getText()));
			if (!writablePath)
			{
				errorMessage = Messages.IOSGeneralComponent_specify_location_error;
			}
			FieldStatusHelper.setStatusLabel(locationStatus, writablePath);
		}
		// Ad-hoc builds whose project SDK compares below 2.0.0 are rejected; for example, "1.8.2"
		// compares less than "2.0.0", so the incompatibility error replaces any earlier message.
		if (iosConfiguration.isAdHoc() && iosConfiguration.getTiProject() != null
				&& VersionUtil.compareVersions(iosConfiguration.getTiProject().getSDKVersion(), "2.0.0") < 0) //$NON-NLS-1$
		{
			errorMessage = Messages.SimpleiPhonePackagingComponent_adhoc_sdk_incompatibility;
		}
		if (errorMessage != null)
		{
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", errorMessage); //$NON-NLS-1$
		}
		// Contributors are applied and validated only when no error was found, and their status
		// then replaces the OK status.
		if (status != null && !status.matches(IStatus.ERROR))
		{
			applyContributors();
			status = validateContributors(iosConfiguration.getProject(), iosConfiguration.getAttributes());
		}

		// The result is always published under the same key, so each call replaces the previous
		// status.
		statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Any property change simply revalidates the whole form.
		validate();
	}

	protected String getObtainCertificateLabel()
	{
		return iosConfiguration.isDistribution() ? Messages.IPhoneDistributePage_DistributionCertificateLabel
				: Messages.RunOnDevicePage_ObtainDevelopmentCertificateLabel;
	}

	protected String getSelectCertificateLabel()
	{
		return iosConfiguration.isDistribution() ? StringUtil.makeFormLabel(Messages.IPhoneDistributePage_SelectDistCertLabel)
				: StringUtil.makeFormLabel(Messages.RunOnDevicePage_SelectDevelopmentCertificateLabel);
	}

	private void retrieveRecentList()
	{
		IOSConfigurationHelper.updateRecentList(iosConfiguration);
	}

	protected void refreshCertificates(IOSInfo info)
	{
		// The helper fills the combo and returns the separator text, kept for isCertValid; the
		// status is valid whenever at least one entry is listed.
		certSeparator = IOSConfigurationUIHelper.refreshCertificates(info, selectCertificateCombo, iosConfiguration);
		FieldStatusHelper.setStatusLabel(selectCertStatus, selectCertificateCombo.getCombo().getItemCount() > 0);
	}

	protected void updateProvisioningSelect(List<ProvisioningProfile> iPhoneProvisioningProfiles,
			String selectedUUID)
	{
		// The list argument only drives the status label; the helper takes the combo contents from
		// the configuration and reselects selectedUUID.
		provSeparator = IOSConfigurationUIHelper.updateProvisioningSelect(provProfileCombo, iosConfiguration, selectedUUID);
		FieldStatusHelper.setStatusLabel(selectProfileStatus, iPhoneProvisioningProfiles.size() > 0);
	}

	private void updateSDKCombo()
	{
		// The current selection is read before setInput replaces the list and is applied again
		// afterwards, falling back to the latest SDK when nothing was selected.
		StructuredSelection selection = (StructuredSelection) sdkCombo.getSelection();
		SDKEntity sdk = (SDKEntity) selection.getFirstElement();
		sdkCombo.setInput(IOSSDKLocator.getInstance().getAvailable());
		if (sdk == null)
		{
			sdk = IOSSDKLocator.getInstance().getLatestVersion();
		}
		if (sdk != null)
		{
			sdkCombo.setSelection(new StructuredSelection(sdk));
		}
		validate();
	}
	
	private boolean isCertValid()
	{
		// Reports valid when the combo does not exist yet; otherwise empty text or the separator
		// counts as missing.
		boolean certMissing = false;
		if (selectCertificateCombo != null)
		{
			String cert = selectCertificateCombo.getCombo().getText();
			certMissing = StringUtil.isEmpty(cert) || cert.equals(certSeparator);
		}
		return !certMissing;
	}
	
	private boolean isProfileValid()
	{
		boolean provMissing = false;
		if (provProfileCombo != null)
		{
			// Only the separator is rejected here; empty text is handled by validate.
			provMissing = provProfileCombo.getCombo().getText().equals(provSeparator);
		}
		return !provMissing;
	}

	public SDKEntity getSDKVersion()
	{
		// Returns null before the combo exists or when nothing is selected.
		SDKEntity entity = null;
		if (sdkCombo != null)
		{
			entity = (SDKEntity) ((IStructuredSelection) sdkCombo.getSelection())
					.getFirstElement();
		}

		return entity;
	}

	protected void refreshSettings()
	{
		// Certificates are refreshed first, then profiles are reloaded from disk before the
		// profile combo is refilled with the stored UUID.
		refreshCertificates(null);
		refreshProfiles();
		refreshKeychain();
		if (iosConfiguration.getProfiles() != null)
		{
			updateProvisioningSelect(iosConfiguration.getProfiles(),
					iosConfiguration.getIOSAttributeValue(iosConfiguration
							.getUUIDAttributeName()));
		}
		updateSDKCombo();
		if (locationText != null)
		{
			// typeCombo and locationText are created in the same branch, so typeCombo is non-null
			// here.
			if (iosConfiguration.getOutputLocation() != null) {
				locationText.setText(iosConfiguration.getOutputLocation());
			}
			if (iosConfiguration.getOutputFormat() != null) {
				typeCombo.setText(iosConfiguration.getOutputFormat().toString());
			}
		}
		validate();
	}
	
	protected void refreshProfiles()
	{
		if (iosConfiguration != null)
		{
			// Local profiles are loaded first, then the configuration's profile list is updated
			// from them.
			iosConfiguration.loadLocalProvisioningProfiles();
			iosConfiguration.updateProvisioningProfiles();
		}
	}

	/**
	 * Control whether the provisioning profile select can be used by a user or not.
	 * 
	 * @param b
	 *            <code>true</code> to allow user interaction.
	 */
	protected void setProvisioningProfileSelectVisible(boolean b)
	{
		// Disables the combo rather than hiding it, so it stays visible.
		provProfileCombo.getControl().setEnabled(b);
	}

	protected String getObtainProvisioningLabel()
	{
		return iosConfiguration.isDistribution() ? Messages.IPhoneDistributePage_ObtainProvisioningProfileLabel
				: Messages.RunOnDevicePage_ObtainDevelopmentProvisioningProfileLabel;
	}

	@Override
	public void saveSettings()
	{
		SDKEntity sdkVersion = getSDKVersion();
		// With no selection, or before the page is built, the latest SDK is saved instead.
		if (sdkVersion == null) {
			sdkVersion = IOSSDKLocator.getInstance().getLatestVersion();
		}
		iosConfiguration.setSDKVersion(sdkVersion);
		if (typeCombo != null) {
			// typeCombo and locationText are created together, so locationText is non-null
			// whenever typeCombo is.
			iosConfiguration.setOutputFormat(IOSConfiguration.OUTPUT_FORMAT.getFormat(typeCombo.getText()));
			iosConfiguration.setOutputLocation(locationText.getText());
		}
		if (keychainCombo != null)
		{
			Combo combo = keychainCombo.getCombo();
			// Index 0 stands for no keychain and is saved as null, matching the combo listener.
			iosConfiguration.setKeychain(combo.getSelectionIndex() > 0 ? combo.getText() : null);
		}
		// The superclass saves only after this component has written its values into the
		// configuration.
		super.saveSettings();
	}

	public Object getConfiguration()
	{
		return iosConfiguration;
	}
}
