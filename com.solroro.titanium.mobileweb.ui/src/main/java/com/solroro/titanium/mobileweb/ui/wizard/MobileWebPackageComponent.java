/*
 * Builds the SWT controls that let a user pick where mobileweb packaging output goes: a local
 * directory, an existing workspace project, or a new named project, plus a location field and a
 * browse button. Every radio change, name edit or location edit runs validate, which first copies
 * the control state into the shared MobileWebPackageConfiguration through saveSettings. It then
 * reports one status to the status collector. createContents must run before any method that reads
 * the text fields. In the only-new-folder mode no radio buttons or name field are created, and the
 * directory option counts as selected.
 */
package com.solroro.titanium.mobileweb.ui.wizard;

import com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent;
import com.solroro.titanium.mobileweb.core.MobileWebPackageConfiguration;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.FileUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.dialogs.ProjectListSelectionDialog;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.dialogs.IDEResourceInfoUtils;

/**
 * MobileWebPackageComponent
 */
public class MobileWebPackageComponent extends AbstractPlatformConfigurationComponent {

	/**
	 * All three radio buttons stay null when allowOnlyNewFolderOption is true, which is why the
	 * selection getters check for null.
	 */
	private Button existingFolderOption;
	private Button existingProjectOption;
	private Button newProjectOption;
	
	/**
	 * Created only together with the radio options; getNewProjectName returns an empty string
	 * while it is null.
	 */
	private Text nameText;
	private Text locationText;
	private Button browseButton;
	
	/**
	 * The location last filled in from the project name. It is compared with the current location
	 * so that a location the user typed is not overwritten when the name changes.
	 */
	private String lastLocationDefault;
	private boolean allowOnlyNewFolderOption;
	private MobileWebPackageConfiguration configuration;

	private SelectionListener optionModifyListener = new SelectionAdapter() {

		public void widgetSelected(SelectionEvent e) {
			updateEnablement();
			validate();
		}

	};

	/**
	 * Typing a name changes nothing unless the new-project option is selected, since the name only
	 * matters for a project that will be created.
	 */
	private Listener nameModifyListener = new Listener() {
		public void handleEvent(Event e) {
			if (isNewProjectOptionSelected()) {
				updateProjectName(getNewProjectName());
				validate();
			}
		}
	};

	private ModifyListener textModifyListener = new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			validate();
		}
	};

	public MobileWebPackageComponent() {
		this(null);
	}

	public MobileWebPackageComponent(MobileWebPackageConfiguration configuration) {
		this(configuration, false);
	}

	/**
	 * setConfiguration only accepts a MobileWebPackageConfiguration, so with the null passed by
	 * the no-argument form the field stays null until it is set later.
	 */
	public MobileWebPackageComponent(MobileWebPackageConfiguration configuration,
			boolean allowOnlyNewFolderOption) {
		setConfiguration(configuration);
		this.statusCollector = new StatusCollector();
		this.allowOnlyNewFolderOption = allowOnlyNewFolderOption;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Composite createContents(Composite parent) {
		// Create control.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(GridLayoutFactory.swtDefaults().create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		if (!allowOnlyNewFolderOption) {
			// local directory option
			existingFolderOption = new Button(composite, SWT.RADIO);
			existingFolderOption.setText(Messages.MobileWebPackagingPage_local_directory_option);
			existingFolderOption.addSelectionListener(optionModifyListener);
			// The local directory option starts selected, so a fresh component validates the
			// location as an existing directory.
			existingFolderOption.setSelection(true);

			// existing Eclipse project option
			existingProjectOption = new Button(composite, SWT.RADIO);
			existingProjectOption.setText(Messages.MobileWebPackagingPage_existing_project_option);
			existingProjectOption.addSelectionListener(optionModifyListener);

			// new Eclipse project option
			newProjectOption = new Button(composite, SWT.RADIO);
			newProjectOption.setText(Messages.MobileWebPackagingPage_new_project_option);
			newProjectOption.addSelectionListener(optionModifyListener);

			Label separator = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		} else {
			Label label = new Label(composite, SWT.NONE);
			label.setText(Messages.MobileWebPackagingPage_local_directory_option);
		}

		Composite newProjectGroup = new Composite(composite, SWT.NONE);
		// Four columns: the name row is a label plus a field spanning 3, and the location row is a
		// label, a field spanning 2 and the browse button, so each row fills exactly 4 cells.
		newProjectGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		newProjectGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		if (!allowOnlyNewFolderOption) {
			// create new project name entry
			Label newProjectLabel = new Label(newProjectGroup, SWT.NONE);
			newProjectLabel.setText(Messages.MobileWebPackagingPage_project_name_label);

			nameText = new Text(newProjectGroup, SWT.SINGLE | SWT.BORDER);
			nameText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(3, 1)
					.grab(true, false).create());
			nameText.addListener(SWT.Modify, nameModifyListener);
		}
		// create directory location entry
		Label locationLabel = new Label(newProjectGroup, SWT.NONE);
		locationLabel.setText(Messages.MobileWebPackagingPage_location_label);

		locationText = new Text(newProjectGroup, SWT.SINGLE | SWT.BORDER);
		locationText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1)
				.grab(true, false).create());
		locationText.addModifyListener(textModifyListener);

		browseButton = new Button(newProjectGroup, SWT.PUSH);
		browseButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The button lists workspace projects for the existing-project option and opens a
				// directory chooser for every other option, the new-project option included.
				if (isExistingProjectOptionSelected()) {
					handleBrowseProjectButtonPressed();
				} else {
					handleBrowseButtonPressed();
				}
			}

		});

		// Sets the name field's enabled state to match the initial radio choice.
		updateEnablement();
		return composite;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent#refreshContents()
	 */
	@Override
	public void refreshContents() {
		if (!allowOnlyNewFolderOption) {
			existingFolderOption.setSelection(this.configuration.isUseExistingFolder());
			existingProjectOption.setSelection(this.configuration.isUseExistingProject());
			newProjectOption.setSelection(this.configuration.isUseNewProject());
		}

		String projectName = this.configuration.getProjectName();
		String projectLocation = this.configuration.getProjectLocation();

		// Must run before the saved name and location are written back, because updateEnablement
		// clears both fields.
		updateEnablement();

		if (!allowOnlyNewFolderOption && !StringUtil.isEmpty(projectName))
		{
			nameText.setText(projectName);
		}
		
		// Empty saved values leave the fields blank, as updateEnablement left them.
		if (!StringUtil.isEmpty(projectLocation))
		{
			locationText.setText(projectLocation);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent#validate()
	 */
	@Override
	public void validate() {
		// Saving first keeps the configuration in step with the controls even when a check below
		// fails and returns early.
		this.saveSettings();

		Status status = new Status(IStatus.OK, "com.solroro.titanium.mobileweb.ui", StringUtil.EMPTY); //$NON-NLS-1$

		// Checks run in a fixed order and stop at the first failure; every outcome, OK included,
		// goes to the collector under the same key.
		if (isNewProjectOptionSelected()) {
			if (getNewProjectName().trim().equals(StringUtil.EMPTY)) {
				status = new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
						Messages.MobileWebPackagingPage_no_project_name_label);
				statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
				return;
			}

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// The workspace rejects text that is not a valid project name, and its message is
			// shown as is.
			IStatus nameStatus = workspace.validateName(getNewProjectName(), IResource.PROJECT);
			if (!nameStatus.isOK()) {
				status = new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", nameStatus.getMessage()); //$NON-NLS-1$
				statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
				return;
			}

			IProject handle = getNewProjectHandle();
			if (handle.exists()) {
				status = new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
						Messages.MobileWebPackagingPage_project_exists_label);
				statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
				return;
			}
		}

		if (getLocation().trim().equals(StringUtil.EMPTY)) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
					Messages.MobileWebPackagingPage_no_location_label);
			statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
			return;
		}

		// Existing-folder and existing-project locations must already be directories; a new
		// project's location is not required to exist.
		if (!isNewProjectOptionSelected() && !FileUtil.isValidDirectory(getLocation())) {
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobileweb.ui", //$NON-NLS-1$
					Messages.MobileWebPackagingPage_location_not_valid_label);
			statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
			return;
		}

		statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent#saveSettings()
	 */
	@Override
	public void saveSettings() {
		this.configuration.setProjectName(getNewProjectName());
		this.configuration.setUseExistingFolder(isExistingFolderOptionSelected());
		this.configuration.setUseExistingProject(isExistingProjectOptionSelected());
		this.configuration.setUseNewProject(isNewProjectOptionSelected());
		this.configuration.setProjectLocation(getLocation());
	}

	/**
	 * Clears the location and, when present, the name on every option change, so a value entered
	 * for one option does not carry over to another. The name field is editable only for the
	 * new-project option.
	 */
	private void updateEnablement() {
		locationText.setText(StringUtil.EMPTY);
		if (!allowOnlyNewFolderOption) {
			nameText.setText(StringUtil.EMPTY);
			nameText.setEnabled(isNewProjectOptionSelected());
		}
	}

	private void handleBrowseButtonPressed() {
		String selectedDirectory = null;
		String dirName = getLocation();
		// A typed path that does not exist is dropped so the directory dialog is not seeded with
		// it; an empty path stays empty.
		if (dirName.trim().length() != 0) {
			IFileInfo info = IDEResourceInfoUtils.getFileInfo(dirName);
			if (info == null || !info.exists()) {
				dirName = StringUtil.EMPTY;
			}
		}
		DirectoryDialog dialog = new DirectoryDialog(UIUtils.getActiveShell(), SWT.SHEET);
		dialog.setMessage(StringUtil.EMPTY);
		dialog.setFilterPath(dirName);
		selectedDirectory = dialog.open();
		// A cancelled dialog returns null and leaves the location untouched.
		if (selectedDirectory != null) {
			locationText.setText(selectedDirectory);
		}
	}

	private void handleBrowseProjectButtonPressed() {
		ProjectListSelectionDialog dlg = new ProjectListSelectionDialog(UIUtils.getActiveShell());
		dlg.open();
		Object[] result = dlg.getResult();
		// A null result leaves the location alone, an empty selection clears it, and otherwise the
		// first selected project's file-system location is used.
		if (result != null) {
			locationText.setText(result.length > 0 ? ((IProject) result[0]).getLocation().toOSString()
					: StringUtil.EMPTY);
		}
	}

	private void updateProjectName(String projectName) {
		// Example: with the workspace at /ws, typing app sets the location to /ws/app. Typing app2
		// next gives /ws/app2, because the location still equals the last default. Once the user
		// edits the location to /tmp/out, name changes no longer touch it.
		if (getLocation().trim().length() == 0 || locationMatchesLastDefault()) {
			lastLocationDefault = Platform.getLocation().append(projectName).toOSString();
			locationText.setText(lastLocationDefault);
		}
	}

	public boolean isExistingFolderOptionSelected() {
		// In the only-new-folder mode the local directory is the sole choice, so it counts as
		// selected even though no button exists.
		if (allowOnlyNewFolderOption || existingFolderOption.getSelection()) {
			return true;
		}
		return false;
	}

	public boolean isExistingProjectOptionSelected() {
		if (existingProjectOption != null && existingProjectOption.getSelection()) {
			return true;
		}
		return false;
	}

	public boolean isNewProjectOptionSelected() {
		if (newProjectOption != null && newProjectOption.getSelection()) {
			return true;
		}
		return false;
	}

	/**
	 * Converts the raw text using the OS path rules; an empty location gives an empty path.
	 */
	public IPath getLocationPath() {
		return Path.fromOSString(getLocation());
	}

	public String getNewProjectName() {
		return (nameText != null) ? nameText.getText() : StringUtil.EMPTY;
	}

	/**
	 * Determines if the current location is still the last default location derived from the project name
	 * 
	 * @return
	 */
	public boolean locationMatchesLastDefault() {
		// Null until a name has produced a default, so before that no location counts as matching.
		if (lastLocationDefault != null && getLocation().equals(lastLocationDefault)) {
			return true;
		}
		return false;
	}

	/**
	 * Requires createContents to have run, since locationText is created there.
	 */
	public String getLocation() {
		return locationText.getText();
	}
	
	/**
	 * The handle comes from the configuration, not from the name field directly; validate saves
	 * the field into the configuration first.
	 */
	public IProject getNewProjectHandle() {
		return this.configuration.getNewProjectHandle();
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent#setConfiguration(java.lang.Object)
	 */
	@Override
	public void setConfiguration(Object configuration) {
		// Any other type, null included, is ignored and the current configuration is kept.
		if (configuration instanceof MobileWebPackageConfiguration) {
			this.configuration = (MobileWebPackageConfiguration) configuration;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent#getConfiguration()
	 */
	@Override
	public Object getConfiguration() {
		return this.configuration;
	}

}
