/*
 * Runs a wizard page where the user picks a folder holding a Titanium app or module, checks that
 * folder, and shows what is wrong with it before import. Typing a location, browsing to a folder,
 * a stored start path, or returning from the preferences dialog all lead to
 * validateSelectedDirectory. That method clears the shared errors and warnings lists, refreshes
 * the suggested project name, and checks the folder and its marker files. For a tiapp.xml project,
 * validateTiApp builds the app and manifest models and fills the lists from SDK, platform and
 * reconciler checks. updateValidationUI then marks the page complete only when errors is empty and
 * renders both lists in the info form.
 */
package com.solroro.titanium.ui.ide.wizard;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TiAppReconciler;
import com.solroro.titanium.core.TiModelFactory;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.IMobilePlatformsRegistry;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.platform.IPlatformTypeConfigurator;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiManifestModel;
import com.solroro.titanium.mobile.MobileDeployTargetsDetector;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.solroro.titanium.ui.mobile.IMobilePlatformUI;
import com.solroro.titanium.ui.mobile.IMobilePlatformUIManager;
import com.aptana.core.CoreStrings;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.JVMInfo;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.internal.ide.IDEWorkbenchPlugin;

/**
 * The page must have its controls built by createControl before any validation runs, because
 * validation writes to the location, name and info widgets.
 */
class ImportTitaniumProjectPage extends WizardPage {
	private Text projectLocationText;
	private Button browseDirectoriesButton;
	private Form infoComponent;
	/**
	 * Messages that block completion of the page; they are rebuilt from scratch on each
	 * validation.
	 */
	private List<String> errors;
	/**
	 * Messages that are shown to the user but still let the page complete.
	 */
	private List<String> warnings;
	private FormText formText;
	private ITiAppModel tiAppModel;
	private TiManifestModel manifestModel;
	private Button useDefaultName;
	private Text projectNameText;
	/**
	 * Name derived from the current location, kept so it can be restored when the default-name box
	 * is checked again.
	 */
	private String importedProjectName = "";

	protected ImportTitaniumProjectPage() {
		super("importTitaniumProjectPage");
		// Finish stays disabled until a folder has been validated with no errors.
		setPageComplete(false);
		setTitle(Messages.ImportTitaniumProjectPage_Title);
		setDescription(Messages.ImportTitaniumProjectPage_Description);

		// Both lists are created once here and cleared at the start of every validation rather
		// than replaced.
		errors = new ArrayList<String>(5);
		warnings = new ArrayList<String>(5);
	}

	public void createControl(Composite parent) {
		// Dialog units must be set before setButtonLayoutData is called on the browse button,
		// since it sizes the button from them.
		initializeDialogUnits(parent);

		// create the composite to hold the widgets
		Composite comp = new Composite(parent, SWT.NONE);
		setControl(comp);

		// Create the layout
		comp.setLayout(new GridLayout());
		GridDataFactory.fillDefaults().applyTo(comp);

		createProjectBrowseArea(comp);
		createInfoComponent(comp);
		// Runs after both areas exist, because a stored path triggers validation, which reads the
		// checkbox and writes to the text fields and info form.
		loadInputPath();
		Dialog.applyDialogFont(comp);
	}

	private void loadInputPath() {
		// Uses the plugin-wide dialog settings, not the wizard's own, so another part of the UI
		// can hand a start path to this page.
		IDialogSettings titaniumDialogSettings = TitaniumUIPlugin.getDefault().getDialogSettings();
		IDialogSettings wizardSettings = titaniumDialogSettings
				.getSection("IMPORT_WIZARD_SECTION");
		if (wizardSettings != null) {
			String initialPath = wizardSettings.get("IMPORT_PATH_INPUT");
			if (!StringUtil.isEmpty(initialPath)) {
				initialPath = initialPath.trim();
				// Setting the text fires the modify listener, which already validates once; the
				// call below validates again with the same trimmed path.
				projectLocationText.setText(initialPath);
				validateSelectedDirectory(initialPath);
			}
			// The stored path is cleared so it seeds the page only once and is not reused the next
			// time the wizard opens.
			wizardSettings.put("IMPORT_PATH_INPUT", (String) null);
		}
	}

	/**
	 * Creates the project location specification controls.
	 * 
	 * @param comp
	 *            a composite holder
	 */
	protected void createProjectBrowseArea(Composite comp) {
		Composite projectGroup = new Composite(comp, SWT.NONE);
		// Three columns: label, location field and browse button; rows below span these columns.
		GridLayoutFactory.swtDefaults().numColumns(3).equalWidth(false).margins(0, 5).applyTo(projectGroup);
		projectGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(projectGroup, SWT.NONE);
		label.setText(Messages.ImportTitaniumProjectPage_ProjectLocationLabel);
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		projectLocationText = new Text(projectGroup, SWT.BORDER);
		projectLocationText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit of the location revalidates, so the page state always follows the
				// current text.
				validateSelectedDirectory(getProjectLocation());
			}
		});

		projectLocationText.setLayoutData(GridDataFactory
				.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.hint(new PixelConverter(projectLocationText).convertWidthInCharsToPixels(25), SWT.DEFAULT)
				.create());

		browseDirectoriesButton = new Button(projectGroup, SWT.PUSH);
		browseDirectoriesButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		setButtonLayoutData(browseDirectoriesButton);
		browseDirectoriesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				browseButtonPressed();
			}
		});

		useDefaultName = new Button(projectGroup, SWT.CHECK);
		useDefaultName.setText(Messages.ImportTitaniumProjectPage_UseDefaultNameCB_lbl);
		useDefaultName.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).create());
		useDefaultName.setSelection(true);
		// Unchecking enables the name field for a custom name; checking it again discards any
		// typed name and restores importedProjectName.
		useDefaultName.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				projectNameText.setEnabled(!useDefaultName.getSelection());
				if (useDefaultName.getSelection()) {
					projectNameText.setText(importedProjectName);
				}
			}
		});
		Label projectName = new Label(projectGroup, SWT.NONE);
		projectName.setText(Messages.ImportTitaniumProjectPage_UseDefaultNameLabel_lbl);

		projectNameText = new Text(projectGroup, SWT.BORDER);
		projectNameText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1)
				.grab(true, false).create());

		// Starts disabled because the default-name box starts checked.
		projectNameText.setEnabled(false);
	}

	protected void createInfoComponent(Composite comp) {
		// The toolkit is local but captured by the dispose listener, so its resources live exactly
		// as long as the form.
		final FormToolkit kit = new FormToolkit(comp.getDisplay());
		infoComponent = kit.createForm(comp);
		infoComponent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				kit.dispose();
			}
		});
		infoComponent.getBody().setLayout(new GridLayout());
		infoComponent.setBackground(comp.getBackground());
		formText = kit.createFormText(infoComponent.getBody(), true);
		infoComponent.setLayoutData(new GridData(GridData.FILL_BOTH));
		formText.setLayoutData(new GridData(GridData.FILL_BOTH));
		formText.setBackground(comp.getBackground());
		// Hidden until a validation finds at least one error or warning.
		infoComponent.setVisible(false);
		formText.addHyperlinkListener(new IHyperlinkListener() {

			public void linkExited(HyperlinkEvent e) {
			}

			public void linkEntered(HyperlinkEvent e) {
			}

			// Opens preferences with the general page, the three fixed platform pages, and every
			// page a registered platform UI contributes, so the user can fix SDK settings.
			public void linkActivated(HyperlinkEvent e) {
				// take to the preferences to set things to given SDKs
				List<String> prefIds = CollectionsUtil.newList(
						"com.solroro.titanium.preference.page", //$NON-NLS-1$
						"com.solroro.titanium.ios.preference.page", //$NON-NLS-1$
						"com.solroro.titanium.android.preference.page", //$NON-NLS-1$
						"com.solroro.titanium.blackberry.preference.page"); //$NON-NLS-1$

				// Only platforms with a UI contributor and a non-empty page id add a page; others
				// are skipped.
				List<String> platformIds = getPlatformsManager().getAllPlatformIds();
				IMobilePlatformUIManager platformUIManager = getPlatformUIManager();
				for (String id : platformIds) {
					IMobilePlatformUI platformUI = platformUIManager.getContributorById(id);
					if (platformUI != null) {
						String prefId = platformUI.getPreferencePageID();
						// If contributing plugin is installed, then they get added
						if (!StringUtil.isEmpty(prefId)) {
							prefIds.add(prefId);
						}
					}
				}
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(getShell(),
						"com.solroro.titanium.preference.page", prefIds.toArray(new String[prefIds.size()]), //$NON-NLS-1$
						null);
				// Blocking makes open() return only after the dialog closes, so the validation
				// that follows sees the changed settings.
				dlg.setBlockOnOpen(true);
				dlg.open();
				// Revalidates the current location because SDK settings may have changed while the
				// dialog was open.
				validateSelectedDirectory(getProjectLocation());
			}
		});
	}

	protected IMobilePlatformsRegistry getPlatformsManager() {
		return TitaniumCorePlugin.getDefault().getMobilePlatformRegistry();
	}
	
	protected IMobilePlatformUIManager getPlatformUIManager() {
		return TitaniumUIPlugin.getDefault().getMobilePlatformUIManager();
	}
	
	/**
	 * Opens a directory browser and puts the chosen location into the location field.
	 */
	protected void browseButtonPressed() {
		DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SHEET);
		dialog.setMessage(Messages.ImportTitaniumProjectPage_DirectoryDialogTitle);
		String dirName = getProjectLocation();
		// Start folder: with an empty field, the last import path from the wizard settings if it
		// still exists, else the user's home; otherwise the typed path if it exists, else the
		// dialog's default.
		if (dirName.length() == 0) {
			String lastPath = getWizard().getDialogSettings().get("LAST_IMPORT_PATH");
			if (lastPath != null && new File(lastPath).exists()) {
				dialog.setFilterPath(lastPath);
			} else {
				String userHome = System.getProperty("user.home");
				dialog.setFilterPath(userHome);
			}
		} else {
			File path = new File(dirName);
			if (path.exists()) {
				dialog.setFilterPath(path.getAbsolutePath());
			}
		}

		// A null result means the user cancelled, and the field is left as it was.
		String selectedDirectory = dialog.open();
		if (selectedDirectory != null) {
			// Like the stored path, setting the text triggers validation through the modify
			// listener as well as through the explicit call.
			projectLocationText.setText(selectedDirectory);
			validateSelectedDirectory(selectedDirectory);
		}
	}

	protected void updateInfoComponent() {
		// The form is shown only while there is something to report; clearing its text keeps old
		// messages from showing when it reappears.
		if (errors.isEmpty() && warnings.isEmpty()) {
			formText.setText("", false, false);
			infoComponent.setVisible(false);
		} else {
			infoComponent.setVisible(true);
			// The true flag tells FormText to parse the markup built by generateInfoHTML rather
			// than show it as plain text.
			formText.setText(generateInfoHTML(), true, false);
		}
		// A relayout is needed because the visibility and text size change.
		infoComponent.redraw();
		infoComponent.layout();
	}

	/**
	 * Builds FormText markup, with errors listed before warnings and a closing suggestion. For
	 * example, one error X and no warnings gives form, the errors title in bold, one list item X
	 * and the suggestion paragraph. It returns an empty string when both lists are empty.
	 */
	protected String generateInfoHTML() {
		StringBuilder buffer = new StringBuilder();
		boolean hasErrors = !errors.isEmpty();
		boolean hasWarnings = !warnings.isEmpty();
		if (hasErrors || hasWarnings) {
			buffer.append("<form>"); //$NON-NLS-1$
			if (hasErrors) {
				buffer.append("<p><b>"); //$NON-NLS-1$
				buffer.append(Messages.ImportTitaniumProjectPage_infoErrorsTitle);
				buffer.append("</b></p>"); //$NON-NLS-1$
				appendHTMLList(buffer, errors);
			}
			if (hasWarnings) {
				buffer.append("<p><b>"); //$NON-NLS-1$
				buffer.append(Messages.ImportTitaniumProjectPage_infoWarningsTitle);
				buffer.append("</b></p>"); //$NON-NLS-1$
				appendHTMLList(buffer, warnings);
			}
			buffer.append("<p>"); //$NON-NLS-1$
			buffer.append(Messages.ImportTitaniumProjectPage_resolveImportProblemSuggestion);
			buffer.append("</p>"); //$NON-NLS-1$

			buffer.append("</form>"); //$NON-NLS-1$
		}

		return buffer.toString();
	}

	/**
	 * Adds each message as a list item, in the order the checks added them.
	 */
	private void appendHTMLList(StringBuilder buffer, List<String> items) {
		for (String item : items) {
			buffer.append("<li>"); //$NON-NLS-1$
			buffer.append(item);
			buffer.append("</li>"); //$NON-NLS-1$
		}
	}

	private void validateSelectedDirectory(String selectedDirectory) {
		// Clearing first keeps messages from a previous location from leaking into this result.
		errors.clear();
		warnings.clear();

		// The name is refreshed before any check, so even an invalid or empty path updates the
		// suggested name.
		updateProjectName(selectedDirectory);

		if (StringUtil.isEmpty(selectedDirectory)) {
			setErrorMessage(Messages.ImportTitaniumProjectPage_EmptyDirectoryErrorMessage);
			setPageComplete(false);
			updateInfoComponent();
			return;
		}

		File path = new File(selectedDirectory);
		// A path that does not exist and a path that is a plain file both get the same message as
		// an empty field.
		if (!path.isDirectory()) {
			setErrorMessage(Messages.ImportTitaniumProjectPage_EmptyDirectoryErrorMessage);
			setPageComplete(false);
			updateInfoComponent();
			return;
		}

		File tiappXMLFile = new File(path, "tiapp.xml"); //$NON-NLS-1$
		File tiModuleXMLFile = new File(path, "timodule.xml"); //$NON-NLS-1$
		File moduleXCConfigFile = new File(path, "module.xcconfig"); //$NON-NLS-1$
		
		// Any one of the three marker files is enough to pass this check.
		if (!tiappXMLFile.isFile() && !tiModuleXMLFile.isFile() && !moduleXCConfigFile.isFile()) {
			setErrorMessage(Messages.ImportTitaniumProjectPage_MissingTiAppXMLFileErrorMessage);
			setPageComplete(false);
			updateInfoComponent();
			return;
		}

		File manifestFile = new File(path, "manifest"); //$NON-NLS-1$
		// A manifest file is required for apps and modules alike.
		if (!manifestFile.isFile()) {
			setErrorMessage(Messages.ImportTitaniumProjectPage_MissingManifestErrorMessage);
			setPageComplete(false);
			updateInfoComponent();
			return;
		}

		// When both tiapp.xml and a module marker exist, the folder is treated as an app.
		if (tiappXMLFile.isFile()) {
			validateTiApp(tiappXMLFile, manifestFile);
		}else if(tiModuleXMLFile.isFile() || moduleXCConfigFile.isFile()){
			validateTiModule(tiModuleXMLFile, manifestFile);
		}

		// Only reached after all folder checks pass; it turns whatever the model checks added into
		// the page state.
		updateValidationUI();

	}
	
	private void validateTiModule(File tiModuleXMLFile, File manifestFile) {
		//TODO: implement validation logic for module project
	}

	/**
	 * Suggested name comes from the .project file when it can be loaded, otherwise from the
	 * folder's last path segment.
	 */
	private void updateProjectName(String location) {
		// see if the user selected a project with a .project file, and if so, find the project name
		IPath path = Path.fromOSString(location);
		IPath dotProjectPath = path.append(".project"); //$NON-NLS-1$
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = null;

		File dotProjectFile = dotProjectPath.toFile();
		if (dotProjectFile.exists()) {
			// try to load the info
			try {
				description = IDEWorkbenchPlugin.getPluginWorkspace().loadProjectDescription(dotProjectPath);
			} catch (CoreException e) {
				// A broken .project is logged at info level only, and the folder name is used
				// instead.
				IdeLog.logInfo(TitaniumUIIDEPlugin.getDefault(), "Unable to load project descriptor during import", //$NON-NLS-1$
						"com.solroro.titanium.core/debug"); //$NON-NLS-1$
			}
		}

		if (description == null) {
			// use folder name
			description = workspace.newProjectDescription(path.lastSegment());
		}

		String projectName = "";
		// The root folder has no last segment: the name stays empty.
		if (description != null && description.getName() != null) {
			projectName = description.getName();
		}
		importedProjectName = projectName;
		// The field is overwritten when the default box is checked, or when it is unchecked but
		// the field is empty; a custom name the user typed is kept.
		if (useDefaultName.getSelection() || (!useDefaultName.getSelection() && projectNameText.getText().length() == 0)) {
			projectNameText.setText(projectName);
		}
	}

	protected void updateValidationUI() {
		// clear the message
		setErrorMessage(null);
		setMessage(null);
		// Warnings alone never keep the page from completing.
		setPageComplete(errors.isEmpty());
		if (errors.isEmpty()) {
			// flag any warnings if they exist
			if (!warnings.isEmpty()) {
				setMessage(Messages.ImportTitaniumProjectPage_warningsExistMessage, IMessageProvider.WARNING);
			}
		} else {
			// error message
			setErrorMessage(Messages.ImportTitaniumProjectPage_errorsExistMessage);
		}

		updateInfoComponent();
	}

	/**
	 * Returns true when the app passed without errors; it stops early with false when no SDK of
	 * the needed kind is installed. Desktop apps and mobile apps take separate paths, and the
	 * desktop path returns before any mobile checks run.
	 */
	protected boolean validateTiApp(File tiappXMLFile, File manifestFile) {
		// try to make a model
		try {
			tiAppModel = TiModelFactory.createTiAppModel(tiappXMLFile);
			if (manifestFile != null && manifestFile.exists()) {
				// The manifest model is kept in a field so the later reconciler step can use it.
				manifestModel = TiModelFactory.createTiManifestModel(manifestFile);
			}

			// see if it's a desktop app
			if (TiAppModelUtil.isDesktopModel(tiAppModel)) {
				IPlatformTypeConfigurator typeConfigurator = TitaniumCorePlugin.getDefault()
						.getPlatformConfiguratorManager().getPlatformConfiguratorByType("desktop"); //$NON-NLS-1$

				List<SDKEntity> desktopSDKs;
				// A missing desktop configurator is treated the same as having no desktop SDKs.
				if (typeConfigurator == null) {
					desktopSDKs = Collections.emptyList();
				} else {
					desktopSDKs = typeConfigurator.getAvailableSDKs();
				}
				if (CollectionsUtil.isEmpty(desktopSDKs)) {
					errors.add(Messages.ImportTitaniumProjectPage_missingDesktopSDK);
					return false;
				} else {
					validateSDK(desktopSDKs, tiAppModel, manifestModel);
					// build the reconciler model and try to collect errors/warnings and repair as necessary
					validateTiAppStructure();
					return true;
				}
			}

			// check mobile stuff
			List<SDKEntity> mobileSDKs = TitaniumMobileSDKLocator.getInstance().getAvailable();
			if (mobileSDKs == null || mobileSDKs.isEmpty()) {
				errors.add(Messages.ImportTitaniumProjectPage_missingMobileSDK);
				return false;
			} else {
				// check against the installed SDKs
				validateSDK(mobileSDKs, tiAppModel, null);

				Set<String> supportedTypes = null;
				String projectSDKVersion = TiAppModelUtil.getSDKVersion(tiAppModel);
				// Takes the supported platform types from the installed mobile SDK whose version
				// equals the project's. If no installed SDK matches, supportedTypes stays null and
				// the per-platform support checks below are skipped.
				for (SDKEntity entity : mobileSDKs) {
					if (entity instanceof MobileSDKEntity && entity.getVersion().equals(projectSDKVersion)) {
						supportedTypes = ((MobileSDKEntity) entity).getSupportedSDKTypes();
						break;
					}
				}

				// Targets found in the project folder count alongside the deploy targets declared
				// in tiapp.xml.
				Set<String> detectedTargets = MobileDeployTargetsDetector.detect(Path.fromOSString(tiappXMLFile
						.getParent()));

				// check if android deploy targets match deploy targets
				validateAndroid(tiAppModel, supportedTypes, detectedTargets);

				// check if iOS deploy targets match deploytarget list (iphone, ipad)
				validateIOS(tiAppModel, supportedTypes, detectedTargets);

				// check if BB deploy targets match deploy targets
				validateBlackBerry(tiAppModel, supportedTypes, detectedTargets);

				// build the reconciler model and try to collect errors/warnings and repair as necessary
				validateTiAppStructure();

				if (errors.isEmpty()) {
					return true;
				}
				return false;
			}
		} catch (FileNotFoundException e) {
			// should not happen since we're checking from dir first
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e);
			// The error is logged but no message is added, so the page can still complete.
			return true;
		}
	}

	/**
	 * Adds up to three warnings. Example: tiapp version 3.1.0, manifest runtime 3.0.2, installed
	 * SDKs only 3.1.0. The first check passes, the manifest runtime has no match, and the two
	 * versions differ, so two warnings are added.
	 */
	private void validateSDK(List<SDKEntity> installedSDKs, ITiAppModel tiAppModel, TiManifestModel manifestModel) {
		String importedTiAppSDK = TiAppModelUtil.getSDKVersion(tiAppModel);

		boolean hasMatchingSDK = hasSDKMatch(installedSDKs, importedTiAppSDK);
		if (!hasMatchingSDK) {
			warnings.add(Messages.ImportTitaniumProjectPage_missingCompatibleSDKVersion);
		}

		String importedManifestSDK = manifestModel != null ? manifestModel
				.getModuleValue(TiManifestModel.MODULE.RUNTIME) : "";
		// With no manifest model the runtime check counts as matched and adds no warning.
		hasMatchingSDK = manifestModel == null || hasSDKMatch(installedSDKs, importedManifestSDK);
		if (!hasMatchingSDK) {
			warnings.add(Messages.ImportTitaniumProjectPage_updatingManifestModuleVersions);
		}

		if (manifestModel != null && ObjectUtil.areNotEqual(importedTiAppSDK, importedManifestSDK)) {
			warnings.add(Messages.ImportTitaniumProjectPage_sdkVersionsWillBeAdjusted);
		}
	}

	/**
	 * Uses exact string equality, so a version only matches an installed SDK whose version string
	 * is identical.
	 */
	private boolean hasSDKMatch(List<SDKEntity> installedSDKs, String version) {
		for (SDKEntity entity : installedSDKs) {
			if (entity.getVersion().equals(version)) {
				return true;
			}
		}
		return false;
	}

	private void validateIOS(ITiAppModel tiAppModel, Set<String> supportedTypes, Set<String> detectedTargets) {
		boolean iPhoneDeployTarget = TiAppModelUtil.isIPhoneDeployTarget(tiAppModel)
				|| detectedTargets.contains("iphone"); //$NON-NLS-1$
		// ios ipad target
		boolean iPadDeployTarget = TiAppModelUtil.isIPadDeployTarget(tiAppModel)
				|| detectedTargets.contains("ipad"); //$NON-NLS-1$
		if (iPhoneDeployTarget || iPadDeployTarget) {
			// iOS checks only run on Mac OS X; on any other OS a single warning replaces all of
			// them.
			if ("macosx".equals(Platform.getOS())) { //$NON-NLS-1$
				SDKEntity sdkEntity = IOSSDKLocator.getInstance().getLatestVersion();
				if (sdkEntity == null) {
					warnings.add(Messages.ImportTitaniumProjectPage_missingIOSSDK);
				} else {
					if (iPadDeployTarget) {
						// the iOS SDK is older than the minimum required for iPad
						if (VersionUtil.compareVersions("3.2", sdkEntity.getVersion()) > 0) { //$NON-NLS-1$
							warnings.add(Messages.ImportTitaniumProjectPage_iPadMinVersionRequirement);
						}
					}
				}
				// Platform support is judged against the project's matching mobile SDK; when there
				// is none, this check is skipped.
				if (supportedTypes != null) {
					// check if iOS sdk supports target
					if (iPadDeployTarget && !supportedTypes.contains("ipad")) { //$NON-NLS-1$
						warnings.add(Messages.ImportTitaniumProjectPage_sdkNotSupportingIPad);
					}
					if (iPhoneDeployTarget && !supportedTypes.contains("iphone")) { //$NON-NLS-1$
						warnings.add(Messages.ImportTitaniumProjectPage_sdkNotSupportingIPhone);
					}
				}
			} else {
				warnings.add(Messages.ImportTitaniumProjectPage_macOSRequired);
			}
		}
	}

	private void validateBlackBerry(ITiAppModel tiAppModel, Set<String> supportedTypes, Set<String> detectedTargets) {
		// Checks run when tiapp.xml declares the target or a blackberry target was found in the
		// project folder.
		if (TiAppModelUtil.isBlackBerryDeployTarget(tiAppModel)
				|| detectedTargets.contains("blackberry")) { //$NON-NLS-1$
			SDKEntity sdkEntity = BlackBerrySDKLocator.getInstance().getLatestVersion();
			if (sdkEntity == null) {
				warnings.add(Messages.ImportTitaniumProjectPage_missingBlackBerrySDK);
			} else if (supportedTypes != null
					&& !supportedTypes.contains("blackberry")) { //$NON-NLS-1$
				warnings.add(Messages.ImportTitaniumProjectPage_sdkNotSupportingBlackBerry);
			}

			// JVM checks
			JVMInfo jvmInfo = JVMInfo.getInstance();
			if (!jvmInfo.isJava6()) {
				warnings.add(com.solroro.titanium.mobile.ui.preferences.Messages.TitaniumPreferencePage_bbNoJava6);
			} else if (jvmInfo.getJavaUpdateVersion() < 14) {
				warnings.add(com.solroro.titanium.mobile.ui.preferences.Messages.TitaniumPreferencePage_bbWrongUpdateVersion);
			} else if (!jvmInfo.isJavaHomeSet()) {
				warnings.add(com.solroro.titanium.mobile.ui.preferences.Messages.TitaniumPreferencePage_bbMissingJavaHome);
			}
		}
	}

	private void validateAndroid(ITiAppModel tiAppModel, Set<String> supportedTypes, Set<String> detectedTargets) {
		if (TiAppModelUtil.isAndroidDeployTarget(tiAppModel)
				|| detectedTargets.contains("android")) { //$NON-NLS-1$
			// Uses the default Android SDK version, whereas iOS and BlackBerry use the latest
			// version their locator returns.
			SDKEntity sdkEntity = AndroidSDKLocator.getDefaultVersion();
			if (sdkEntity == null) {
				warnings.add(Messages.ImportTitaniumProjectPage_missingAndroidSDK);
			} else if (supportedTypes != null
					&& !supportedTypes.contains("android")) { //$NON-NLS-1$
				warnings.add(Messages.ImportTitaniumProjectPage_sdkNotSupportingAndroid);
			}
		}
	}

	private void validateTiAppStructure() {
		// Every problem the reconciler returns is added as a warning, so these problems never
		// block completion.
		List<String> problems = TiAppReconciler.collectAndRepair(tiAppModel, manifestModel);
		for (String problem : problems) {
			warnings.add(problem);
		}
	}

	protected String getProjectLocation() {
		// Trimmed so that surrounding spaces do not make the directory check fail.
		return projectLocationText.getText().trim();
	}

	protected String getProjectName() {
		// Trimmed the same way; it may return an empty string when the location has no last
		// segment.
		return projectNameText.getText().trim();
	}
}
