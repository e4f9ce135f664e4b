/*
 * Builds and runs an SWT form for the Android distribution settings: SDK, output folder, keystore
 * file, keystore password and key alias. Every edit triggers validate(), which sets a status icon
 * beside each field and reports one status to the shared status collector. createContents lays out
 * the widgets and then loads the project's stored preferences through initialize, which ends by
 * calling saveSettings. saveSettings copies the widget values into the
 * AndroidDistributionConfiguration and rewrites the project preference node. Recently used
 * keystores are kept in plugin dialog settings, so that list is not tied to any one project.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.KeystoreManager;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent;
import com.solroro.titanium.mobile.ui.FieldStatusHelper;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.CoreStrings;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * The form uses a five-column grid, and every row fills all five cells: a status icon, a label or
 * link, then input and buttons. For example, the keystore row is icon, link, combo, New and
 * Browse, while the password row is icon, label and a text spanning three columns.
 */
public class AndroidDistributionComponent extends AbstractPlatformConfigurationComponent {
	/**
	 * Child node under the plugin's project-scope preference node; initialize reads it and
	 * saveValuesForProject rewrites it.
	 */
	private static final String ANDROID_PACKAGE_NODE = "android"; //$NON-NLS-1$
	/**
	 * Joins and splits the stored recent-output list. A path that itself contains a comma would be
	 * split into two entries when read back.
	 */
	private static final String RECENT_LIST_SEPARATOR = ","; //$NON-NLS-1$
	private static final String RECENT_OUTPUT = "recent_output"; //$NON-NLS-1$
	private static final String KEYSTORE_HELP_URL = "http://developer.android.com/guide/publishing/app-signing.html#cert"; //$NON-NLS-1$
	/**
	 * Key of the recent keystore array in the "DistributeAndroidWizard" dialog-settings section.
	 */
	private static final String RECENT_KEYSTORE = "com.solroro.titanium.core.android.recent_keystore"; //$NON-NLS-1$

	private Combo keyStoreLocation;
	private Combo distLocation;
	private Text alias;
	private Text keyStorePassword;

	private Label distLocationStatus;
	private Label keyStoreStatus;
	private Label keyStorePasswordStatus;
	/**
	 * The currently chosen SDK. The combo listener, initialize and updateSDKCombo all change it,
	 * and updateWorkingConfiguration copies it into the configuration.
	 */
	private SDKEntity sdk;
	private Label sdkStatus;
	private ComboViewer sdkCombo;
	private AndroidDistributionConfiguration androidConfiguration;
	/**
	 * Set through setDescription before createContents. When it is null or empty, the default
	 * description formatted with the studio prefix is shown instead.
	 */
	private String descriptionValue;
	private Label aliasStatus;

	/**
	 * Modify listener for when values change
	 */
	private ModifyListener validateModifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			validate();
		}
	};

	/**
	 * Leaves the configuration unset. setConfiguration must then be given an
	 * AndroidDistributionConfiguration before createContents, because initialize and validate
	 * dereference it.
	 */
	public AndroidDistributionComponent() {
		this(null, null);
	}

	public AndroidDistributionComponent(AndroidDistributionConfiguration configuration) {
		this(configuration, null);
	}

	/**
	 * @param configuration
	 * @param configurationTypeId
	 */
	public AndroidDistributionComponent(AndroidDistributionConfiguration configuration, String configurationTypeId) {
		// The configuration must be in place before the contributors are loaded and the UI is
		// built, since both read from it.
		setConfiguration(configuration);
		statusCollector = new StatusCollector();
		loadContributors(configurationTypeId);
	}

	/**
	 * Any argument that is not an AndroidDistributionConfiguration, null included, is ignored and
	 * the previous configuration is kept. A valid one also resets the selected SDK to the
	 * configuration's own.
	 */
	public void setConfiguration(Object configuration) {
		if (configuration instanceof AndroidDistributionConfiguration) {
			this.androidConfiguration = ((AndroidDistributionConfiguration) configuration);
			this.sdk = androidConfiguration.getSdkEntity();
		}
	}

	/**
	 * Widgets are created in row order, because GridLayout places children in creation order.
	 * After the contributed fields are added, initialize fills the widgets from preferences.
	 * updateSDKCombo then runs after initialize so that an SDK loaded from the stored sdk_version
	 * gets selected, and validate runs last to set all icons.
	 */
	@Override
	public Composite createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Zero horizontal spacing keeps each status icon next to its label; the 5 must match the
		// spans used in every row.
		GridLayout gl_composite = GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(5).create();
		gl_composite.horizontalSpacing = 0;
		gl_composite.verticalSpacing = 3;
		composite.setLayout(gl_composite);
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label description = new Label(composite, SWT.WRAP);
		// A non-empty custom description replaces the formatted default message.
		description.setText(StringUtil.isEmpty(descriptionValue) ? MessageFormat.format(
				Messages.AndroidPackagingPage_Description, EclipseUtil.getStudioPrefix()) : descriptionValue);
		description.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).span(5, 1).create());
		Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.span(5, 1).create());
		sdkStatus = new Label(composite, SWT.NONE);
		sdkStatus.setLayoutData(GridDataFactory.swtDefaults().create());
		Link sdkLabel = new Link(composite, SWT.NONE);
		sdkLabel.setText(Messages.AndroidPackagingPage_SDKLabel);
		sdkLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		sdkLabel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the Android preference page filtered to that page alone. After the modal
				// dialog closes, the SDK list is rebuilt, because the user may have added or
				// removed SDKs there.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(),
						"com.solroro.titanium.android.preference.page", //$NON-NLS-1$
						new String[] { "com.solroro.titanium.android.preference.page" }, null, //$NON-NLS-1$
						PreferencesUtil.OPTION_FILTER_LOCKED);
				dlg.open();
				sdkCombo.getControl().setFocus();
				updateSDKCombo();
				sdkCombo.getControl().setFocus();
			}
		});

		// Read-only, so the SDK can only be chosen from the list that AndroidSDKLocator returns.
		this.sdkCombo = new ComboViewer(composite, SWT.READ_ONLY);
		sdkCombo.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		sdkCombo.setContentProvider(ArrayContentProvider.getInstance());
		sdkCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Records the first selected element as the SDK; it is not written to the
				// configuration until updateWorkingConfiguration.
				sdk = (SDKEntity) ((StructuredSelection) event.getSelection()).getFirstElement();
				validate();
			}
		});

		distLocationStatus = new Label(composite, SWT.NONE);
		distLocationStatus.setLayoutData(GridDataFactory.swtDefaults().create());
		distLocationStatus.setImage(TitaniumUIPlugin.getImage("icons/full/obj16/accept.png")); //$NON-NLS-1$
		Label distLocationLabel = new Label(composite, SWT.NONE);
		distLocationLabel.setText(Messages.AndroidPackagingPage_SelectDistributionLocationLabel);
		distLocationLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		// Drop-down so the user can either type a new folder or pick one of the recent outputs
		// that initialize loads.
		this.distLocation = new Combo(composite, SWT.DROP_DOWN);
		distLocation.addModifyListener(validateModifyListener);
		distLocation.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1)
				.create());
		Button distBrowse = new Button(composite, SWT.PUSH);
		distBrowse.setLayoutData(GridDataFactory.swtDefaults().create());
		distBrowse.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		distBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(UIUtils.getActiveShell(), SWT.NONE);
				// The dialog starts in the typed folder only if that folder already exists. An
				// empty or cancelled choice leaves the field as it was.
				if (isPathValid(distLocation.getText(), false)) {
					dialog.setFilterPath(distLocation.getText());
				}
				String f = dialog.open();
				if (f != null && f.trim().length() > 0) {
					distLocation.setText(f);
					validate();
				}
			}
		});

		// Separator
		Label keystoreSeparator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
		keystoreSeparator.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(5, 1).create());
		// Label
		Label keystoreLabel = new Label(composite, SWT.WRAP);
		keystoreLabel.setText(Messages.AndroidPackagingPage_keystoreLabel_text);
		GridData gd_keystoreLabel = GridDataFactory.swtDefaults().span(5, 1).create();
		gd_keystoreLabel.grabExcessHorizontalSpace = true;
		keystoreLabel.setLayoutData(gd_keystoreLabel);
		// keystore location status
		keyStoreStatus = new Label(composite, SWT.NONE);
		keyStoreStatus.setLayoutData(GridDataFactory.swtDefaults().create());
		keyStoreStatus.setImage(TitaniumUIPlugin.getImage("icons/full/obj16/accept.png")); //$NON-NLS-1$

		Link keyStoreLocationLabel = new Link(composite, SWT.NONE);
		keyStoreLocationLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		keyStoreLocationLabel.setText(Messages.AndroidPackagingPage_SelectKeystoreLocationLabel);
		keyStoreLocationLabel.setToolTipText(Messages.AndroidPackagingPage_TTP_Key_Help);
		keyStoreLocationLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openBrowser(KEYSTORE_HELP_URL);
			}
		});
		this.keyStoreLocation = new Combo(composite, SWT.DROP_DOWN);
		// Recent keystores from dialog settings are merged with the manager's known keystores. The
		// TreeSet drops duplicates and empty strings are skipped, so a path present in both
		// sources shows once.
		String[] recentKeystoreValues = getRecentKeystoreValues();
		// Use a TreeSet to keep keystores sorted
		Set<String> values = new TreeSet<String>();
		if (!ArrayUtil.isEmpty(recentKeystoreValues)) {
			for (String value : recentKeystoreValues) {
				if (!StringUtil.isEmpty(value)) {
					values.add(value);
				}
			}
		}
		// Now add in any known keystores
		Collection<IPath> paths = getKeystoreManager().getKeystores();
		if (!CollectionsUtil.isEmpty(paths)) {
			for (IPath path : paths) {
				values.add(path.toOSString());
			}
		}
		// The list is only offered as choices. The text is cleared here, and initialize may then
		// set it from the project preferences.
		keyStoreLocation.setItems(values.toArray(new String[values.size()]));
		keyStoreLocation.setText(""); //$NON-NLS-1$
		keyStoreLocation.addModifyListener(validateModifyListener);
		keyStoreLocation.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.create());
		Button newKeyStore = new Button(composite, SWT.PUSH);
		newKeyStore.setText(StringUtil.ellipsify(CoreStrings.NEW));
		newKeyStore.setLayoutData(GridDataFactory.swtDefaults().create());
		newKeyStore.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Shell activeShell = UIUtils.getActiveShell();
				CreateKeystoreDialog dialog = new CreateKeystoreDialog(activeShell);
				// Keytool is checked before the dialog opens, so without it the user sees only an
				// error and nothing changes.
				if (KeystoreManager.getKeytoolPath() == null) {
					MessageDialog.openError(activeShell, Messages.AndroidPackagingPage_Keytool_Not_Found_Error_Title,
							Messages.AndroidPackagingPage_Keytool_Not_Found_Error_Message);
					return;
				}
				if (dialog.open() == Window.OK) {
					String password = dialog.getPassword();
					// Only non-empty results overwrite the fields, so an empty value from the
					// dialog keeps what the user had typed.
					if (!StringUtil.isEmpty(password)) {
						keyStorePassword.setText(password);
					}
					String keystoreFile = dialog.getKeystoreFile();
					if (!StringUtil.isEmpty(keystoreFile)) {
						keyStoreLocation.setText(keystoreFile);
					}
					String aliasValue = dialog.getAlias();
					if (!StringUtil.isEmpty(aliasValue)) {
						alias.setText(aliasValue);
					}
					validate();
				}
			}
		});

		Button keystoreBrowse = new Button(composite, SWT.PUSH);
		keystoreBrowse.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		keystoreBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(UIUtils.getActiveShell(), SWT.OPEN);
				// The file dialog starts at the typed path only when it names an existing file. A
				// chosen file is also registered with the keystore manager so later sessions list
				// it.
				if (isPathValid(keyStoreLocation.getText(), true)) {
					dialog.setFilterPath(keyStoreLocation.getText());
				}
				String f = dialog.open();
				if (f != null && f.trim().length() > 0) {
					keyStoreLocation.setText(f);
					getKeystoreManager().add(Path.fromOSString(f));
					validate();
				}
			}
		});

		this.keyStorePasswordStatus = new Label(composite, SWT.NONE);
		keyStorePasswordStatus.setLayoutData(GridDataFactory.swtDefaults().create());
		keyStorePasswordStatus.setImage(TitaniumUIPlugin.getImage("icons/full/obj16/accept.png")); //$NON-NLS-1$
		Label keyStorePasswordLabel = new Label(composite, SWT.NONE);
		keyStorePasswordLabel.setText(Messages.AndroidPackagingPage_KeystorePasswordLabel);
		keyStorePasswordLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		// SWT.PASSWORD masks the input. The value is trimmed by getKeyStorePassword before it is
		// validated and stored.
		this.keyStorePassword = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		keyStorePassword.addModifyListener(validateModifyListener);
		keyStorePassword.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.span(3, 1).create());

		this.aliasStatus = new Label(composite, SWT.NONE);
		aliasStatus.setLayoutData(GridDataFactory.swtDefaults().create());
		aliasStatus.setImage(TitaniumUIPlugin.getImage("icons/full/obj16/accept.png")); //$NON-NLS-1$
		Label aliasLabel = new Label(composite, SWT.NONE);
		aliasLabel.setText(Messages.AndroidPackagingPage_AliasLabel);
		aliasLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		this.alias = new Text(composite, SWT.BORDER | SWT.SINGLE);
		alias.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create());
		alias.addModifyListener(validateModifyListener);

		// Add in contributed custom fields
		createContributedContents(composite);

		// Applies the dialog font to all children, including the contributed fields created just
		// above.
		Dialog.applyDialogFont(composite);
		// Recent keystores are read again here rather than reusing the earlier array; initialize
		// may push the project's stored keystore path to the front of that list.
		initialize(getRecentKeystoreValues());
		updateSDKCombo();
		validate();
		return composite;
	}

	/**
	 * Protected so a subclass can supply a different manager; every keystore registration here
	 * goes through this method.
	 */
	protected KeystoreManager getKeystoreManager() {
		return MobilePlugin.getDefault().getKeystoreManager();
	}

	/**
	 * Each setText below fires the modify listener and so validates once per field. The final
	 * validate covers the case where no text changed.
	 */
	@Override
	public void refreshContents() {
		updateSDKCombo();
		String distributionLocation = androidConfiguration.getDistributionLocation();
		// Null values from the configuration become empty strings, because SWT setText does not
		// accept null.
		distributionLocation = (distributionLocation == null) ? "" : distributionLocation; //$NON-NLS-1$
		distLocation.setText(distributionLocation);

		String keystoreAlias = androidConfiguration.getKeystoreAlias();
		keystoreAlias = (keystoreAlias == null) ? "" : keystoreAlias; //$NON-NLS-1$
		alias.setText(keystoreAlias);

		String keystoreLocation = androidConfiguration.getKeystoreLocation();
		keystoreLocation = (keystoreLocation == null) ? "" : keystoreLocation; //$NON-NLS-1$
		keyStoreLocation.setText(keystoreLocation);

		String keystorePassword = androidConfiguration.getKeystorePassword();
		keystorePassword = (keystorePassword == null) ? "" : keystorePassword; //$NON-NLS-1$
		keyStorePassword.setText(keystorePassword);

		validate();
	}

	/**
	 * Each failing check replaces status, so when several fields are invalid the last failure is
	 * reported. The checks run in the order alias, password, keystore, output folder, SDK. For
	 * example, an empty alias with no SDK reports only the no-SDK message, while both icons show
	 * failure.
	 */
	@Override
	public void validate() {
		// The SDK check only asks whether a default Android SDK exists; it does not look at the
		// combo selection.
		SDKEntity androidSDK = AndroidSDKLocator.getDefaultVersion();
		// TODO Use a MultiStatus!
		IStatus status = new Status(IStatus.OK, "com.solroro.titanium.mobile", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// getAlias trims, so an alias of only spaces counts as empty.
		boolean aliasValid = !StringUtil.isEmpty(getAlias());
		if (!aliasValid) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.AndroidDistributionComponent_keystore_alias_error);
		}
		FieldStatusHelper.setStatusLabel(aliasStatus, aliasValid);

		if (getKeyStorePassword().trim().length() == 0) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.AndroidPackagingPage_EmptyKeystorePasswordErrorMessage);
			FieldStatusHelper.setStatusLabel(keyStorePasswordStatus, false);
		} else {
			FieldStatusHelper.setStatusLabel(keyStorePasswordStatus, true);
		}
		// The keystore must name an existing regular file; a directory or a missing path fails.
		if (getKeyStoreLocation().trim().length() == 0 || !isPathValid(getKeyStoreLocation().trim(), true)) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.AndroidPackagingPage_EmptyKeystoreLocationErrorMessage);
			FieldStatusHelper.setStatusLabel(keyStoreStatus, false);
		} else {
			// Every successful check registers the path with the keystore manager. Typing a valid
			// path therefore makes it a known keystore even if settings are never saved.
			getKeystoreManager().add(Path.fromOSString(getKeyStoreLocation()));
			FieldStatusHelper.setStatusLabel(keyStoreStatus, true);
		}
		// With shouldExist false and isFile false, the output folder only has to be a
		// syntactically valid path. For example, a folder that does not exist yet still passes.
		if (getDistributionLocation().trim().length() == 0
				|| !isPathValid(getDistributionLocation().trim(), false, false)) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
					Messages.AndroidPackagingPage_EmptyDistributionErrorMessage);
			FieldStatusHelper.setStatusLabel(distLocationStatus, false);
		} else {
			FieldStatusHelper.setStatusLabel(distLocationStatus, true);
		}
		if (androidSDK == null) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", Messages.NoSDKErrorMessage); //$NON-NLS-1$
			FieldStatusHelper.setStatusLabel(sdkStatus, false);
		} else {
			FieldStatusHelper.setStatusLabel(sdkStatus, true);
		}

		// Contributors are validated only when no built-in field failed, and their status then
		// replaces the OK status.
		if (status == null || !status.matches(IStatus.ERROR)) {
			status = validateContributors(androidConfiguration.getProject(), androidConfiguration.getAttributes());
		}
		// Status is stored under a fixed key, so each run replaces the previous result instead of
		// adding to it.
		statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
	}

	/**
	 * Persists the project preferences first, then moves the current keystore path to the front of
	 * the recent list in dialog settings. An empty keystore field is also pushed to the front.
	 */
	@Override
	public void saveSettings() {
		saveValuesForProject();
		saveRecentKeystoreValues(addValuetoFrontOfList(getKeyStoreLocation(), getRecentKeystoreValues()));
	}

	/**
	 * Loads stored values only when the configuration has a Titanium project. Without one, the
	 * fields keep their defaults and nothing is saved.
	 */
	private void initialize(String[] recentKeystoreValues) {
		if (androidConfiguration.getTiProject() == null) {
			return;
		}
		ProjectScope scope = new ProjectScope(androidConfiguration.getProject());
		Preferences prefs = scope.getNode("com.solroro.titanium.mobile").node(ANDROID_PACKAGE_NODE); //$NON-NLS-1$

		String keyStoreValue = prefs.get("keystore_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!StringUtil.isEmpty(keyStoreValue)) {
			// A stored keystore path goes to the front of the recent list and becomes the current
			// text. It is added to the combo items even if already listed.
			saveRecentKeystoreValues(addValuetoFrontOfList(keyStoreValue, recentKeystoreValues));
			keyStoreLocation.add(keyStoreValue);
			keyStoreLocation.setText(keyStoreValue);
		}
		alias.setText(prefs.get("keystore_alias", "")); //$NON-NLS-1$ //$NON-NLS-2$

		String distValue = prefs.get("distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String recentOutput = prefs.get(RECENT_OUTPUT, null);
		List<String> recentList = new ArrayList<String>();
		// The stored recent list is comma-separated. An absent or empty value gives an empty list
		// rather than a list with one empty entry.
		if (recentOutput != null && recentOutput.length() > 0) {
			String[] recent = recentOutput.split(RECENT_LIST_SEPARATOR);
			recentList.addAll(Arrays.asList(recent));
		}
		// The stored distribution path leads the list unless it is already present somewhere in
		// it, in which case the order is kept. For example, recent "a,b" with path "c" gives items
		// c, a, b.
		if (distValue.length() > 0 && !recentList.contains(distValue)) {
			recentList.add(0, distValue);
		}
		// Removes only the sixth entry. A stored list of seven or more keeps more than five items
		// after this step.
		if (recentList.size() > 5) {
			recentList.remove(5);
		}
		distLocation.setItems(recentList.toArray(new String[recentList.size()]));
		distLocation.setText(distValue);

		// A stored SDK version is looked up among the known SDKs. If it is missing, or no longer
		// found, the default version is used.
		String sdkValue = prefs.get("sdk_version", null); //$NON-NLS-1$
		if (sdkValue != null) {
			sdk = AndroidSDKLocator.getInstance().findVersion(sdkValue);
		}
		if (sdk == null) {
			sdk = AndroidSDKLocator.getDefaultVersion();
		}

		// now load the rest of the keys for the attributes
		Map<String, Object> prefAttributes = new HashMap<String, Object>();
		// ATTR_PROJECT_NAME is put into the map first, so a stored preference key of the same name
		// would overwrite it in the loop.
		prefAttributes.put("ATTR_PROJECT_NAME", androidConfiguration.getProject().getName()); //$NON-NLS-1$
		try {
			for (String key : prefs.keys()) {
				prefAttributes.put(key, prefs.get(key, null));
			}

			// initialize the contributors with the stored attributes
			initializeContributors(androidConfiguration.getProject(), prefAttributes);
			// After the contributors see the map, the configuration receives every stored key. If
			// reading the keys fails, neither step happens.
			androidConfiguration.applyAttributes(prefAttributes);

		} catch (BackingStoreException e) {
			IdeLog.logError(MobileUIPlugin.getDefault(), "Error loading the project's preferences", e);//$NON-NLS-1$
		}

		// Saving at the end writes the loaded and normalized values straight back, so opening the
		// form updates the stored preferences and recent lists.
		saveSettings();
	}

	/**
	 * A property change first lets contributors push their values into the configuration, then
	 * re-validates against them.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		applyContributors();
		validate();
	}

	/**
	 * Rebuilds the combo input from the SDKs currently found. The status icon shows failure when
	 * the list is null or empty.
	 */
	private void updateSDKCombo() {
		List<SDKEntity> availableSDKs = AndroidSDKLocator.getInstance().getAvailable();
		FieldStatusHelper.setStatusLabel(sdkStatus, availableSDKs != null && availableSDKs.size() > 0);
		sdkCombo.setInput(availableSDKs);
		// Falls back to the default version when the chosen SDK is no longer available, for
		// example after it was removed on the preference page.
		if (sdk == null || !availableSDKs.contains(sdk)) {
			sdk = AndroidSDKLocator.getDefaultVersion();
		}
		// A selection is only set when at least one SDK is listed and an SDK was resolved.
		if (sdk != null && availableSDKs.size() > 0) {
			sdkCombo.setSelection(new StructuredSelection(sdk));
		}
	}

	/**
	 * Takes in a list separated by the {@link #RECENT_LIST_SEPARATOR} and tries to update it to push-front the value
	 * 
	 * @param newValue
	 * @param currentValue
	 * @return
	 */
	private String updateRecentList(String newValue, String currentValue) {
		// Example: current "a,b" and new "c" become "c,a,b"; new "b" becomes "b,a". An empty
		// current string splits into one empty entry, which stays in the result.
		String[] split = currentValue.split(RECENT_LIST_SEPARATOR);
		String[] recentList = addValuetoFrontOfList(newValue, split);
		currentValue = StringUtil.join(RECENT_LIST_SEPARATOR, recentList);
		return currentValue;
	}

	/**
	 * An existing value is moved to the front without growing the list. A new value is added in
	 * front; when the list already holds more than five entries, the entry at index 4 is removed
	 * first. For example, six entries a..f plus g give g,a,b,c,d,f.
	 */
	private String[] addValuetoFrontOfList(String newValue, String[] currentValue) {
		List<String> recentList = new ArrayList<String>();
		recentList.addAll(Arrays.asList(currentValue));
		if (recentList.contains(newValue)) {
			recentList.remove(newValue);
		} else if (recentList.size() > 5) {
			recentList.remove(4);
		}
		recentList.add(0, newValue); // add to front of list
		return recentList.toArray(new String[recentList.size()]);
	}

	/**
	 * Copies the trimmed widget values and the chosen SDK into the configuration.
	 * saveValuesForProject calls this first, so the saved preferences reflect what is on screen.
	 */
	protected void updateWorkingConfiguration() {
		String outputLocation = getDistributionLocation();
		androidConfiguration.setDistributionLocation(outputLocation);

		String alias = getAlias();
		androidConfiguration.setKeystoreAlias(alias);

		String keystore = getKeyStoreLocation();
		androidConfiguration.setKeystoreLocation(keystore);
		androidConfiguration.setKeystorePassword(getKeyStorePassword());
		androidConfiguration.setSdkEntity(sdk);
	}

	/**
	 * The configuration is always updated, but preferences are only written when a Titanium
	 * project exists.
	 */
	void saveValuesForProject() {
		updateWorkingConfiguration();
		if (androidConfiguration.getTiProject() != null) {
			Map<String, Object> attributes = applyContributors();

			ProjectScope scope = new ProjectScope(androidConfiguration.getProject());
			Preferences prefs = scope.getNode("com.solroro.titanium.mobile").node(ANDROID_PACKAGE_NODE); //$NON-NLS-1$

			// The recent list is read before the node is cleared, because the clearing loop below
			// deletes it.
			String storedRecentOutput = prefs.get(RECENT_OUTPUT, null);
			try {
				// Clears every key, so afterwards the node holds only the contributed attribute
				// map plus the recent-output list. A key that is no longer in the map is gone
				// after the flush.
				for (String key : prefs.keys()) {
					prefs.remove(key);
				}
			} catch (BackingStoreException e) {
				IdeLog.logError(MobilePlugin.getDefault(), e);
			}

			// assign recent list
			String outputLocation = androidConfiguration.getDistributionLocation();
			// With no stored list, the current output alone becomes the list; otherwise the output
			// is pushed to the front by updateRecentList.
			String recentOutput = storedRecentOutput;
			if (recentOutput == null) {
				recentOutput = outputLocation;
			} else {
				recentOutput = updateRecentList(outputLocation, recentOutput);
			}
			// store the recent list along with the contributed attributes
			attributes.put(RECENT_OUTPUT, recentOutput);

			for (Map.Entry<String, Object> entry : attributes.entrySet()) {
				Object value = entry.getValue();
				// Null attribute values are stored as empty strings, since Preferences.put takes
				// strings only.
				value = (value == null) ? "" : value; //$NON-NLS-1$
				prefs.put(entry.getKey(), value.toString());
			}
			try {
				// Writes the changes to the backing store; on failure the error is logged and the
				// in-memory values remain.
				prefs.flush();
			} catch (BackingStoreException e) {
				IdeLog.logError(MobilePlugin.getDefault(), e);
			}
		}
	}

	/**
	 * Contributors update the configuration's attribute map in place. Applying it back lets UI
	 * listeners on the configuration see the new values, and the returned map is what
	 * saveValuesForProject stores.
	 */
	private Map<String, Object> applyContributors() {
		Map<String, Object> attributes = androidConfiguration.getAttributes();

		// let the contributors update the attributes for the project
		applyContributors(androidConfiguration.getProject(), attributes);
		// be sure to apply changes back to the configuration so listeners in the UI will have updated values
		androidConfiguration.applyAttributes(attributes);

		return attributes;
	}

	/**
	 * Checks that the path exists and is a file (isFile true) or a directory (isFile false).
	 */
	private boolean isPathValid(String path, boolean isFile) {
		return isPathValid(path, isFile, true);
	}

	/**
	 * With shouldExist true, the path must exist and be of the requested kind. Otherwise only the
	 * path syntax is checked, except that a file must also exist as a regular file. An empty
	 * string fails the existence check, because new File("") does not exist.
	 */
	private boolean isPathValid(String path, boolean isFile, boolean shouldExist) {
		File file = new File(path);
		if (shouldExist) {
			if (file.exists()) {
				if ((isFile) ? file.isFile() : file.isDirectory()) {
					return true;
				}
			}
			return false;
		} else {
			// Syntax is checked through an IPath on the root; the path string itself is only
			// tested, not resolved.
			boolean validPath = Path.fromOSString("/").isValidPath(path); //$NON-NLS-1$
			return (isFile) ? (validPath && file.isFile()) : validPath;
		}
	}

	/**
	 * All four getters trim, so validation and the saved configuration never see leading or
	 * trailing spaces.
	 */
	public String getDistributionLocation() {
		return distLocation.getText().trim();
	}

	public String getKeyStoreLocation() {
		return keyStoreLocation.getText().trim();
	}

	public String getKeyStorePassword() {
		return keyStorePassword.getText().trim();
	}

	public String getAlias() {
		return alias.getText().trim();
	}

	public void setFocus() {
		sdkCombo.getControl().setFocus();
	}

	protected void openBrowser(String url) {
		WorkbenchBrowserUtil.launchExternalBrowser(url);
	}

	/**
	 * Returns an empty array instead of null when nothing has been stored, so callers can iterate
	 * without a null check.
	 */
	protected String[] getRecentKeystoreValues() {
		String[] result = getDialogSettings().getArray(RECENT_KEYSTORE);
		if (result == null) {
			return new String[0];
		}
		return result;
	}

	/**
	 * Overwrites the whole stored array with the given values.
	 */
	protected void saveRecentKeystoreValues(String[] recentValues) {
		getDialogSettings().put(RECENT_KEYSTORE, recentValues);
	}

	/**
	 * The section is created on first use and then reused, so recent keystores survive between
	 * wizard openings.
	 */
	protected IDialogSettings getDialogSettings() {
		IDialogSettings dialogSettings = MobileUIPlugin.getDefault().getDialogSettings();
		String sectionName = "DistributeAndroidWizard"; //$NON-NLS-1$
		IDialogSettings section = dialogSettings.getSection(sectionName);
		if (section == null) {
			section = dialogSettings.addNewSection(sectionName);
		}
		return section;
	}

	/**
	 * Returns the same configuration object that the form edits and saves into.
	 */
	public Object getConfiguration() {
		return androidConfiguration;
	}

	/**
	 * Only takes effect if called before createContents, which reads the value once when building
	 * the label.
	 */
	public void setDescription(String value) {
		this.descriptionValue = value;
	}
}
