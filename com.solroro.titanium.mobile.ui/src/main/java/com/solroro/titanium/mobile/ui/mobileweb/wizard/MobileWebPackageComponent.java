package com.solroro.titanium.mobile.ui.mobileweb.wizard;

import com.solroro.titanium.mobile.mobileweb.MobileWebPackageConfiguration;
import com.solroro.titanium.mobile.ui.AbstractPlatformConfigurationComponent;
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
 * A custom UI component responsible for leading the user through the options needed to create a Mobile Web
 * build.
 */
public class MobileWebPackageComponent extends AbstractPlatformConfigurationComponent
{
	private Button existingFolderOption;
	private Button existingProjectOption;
	private Button newProjectOption;
	private Text nameText;
	private Text locationText;
	private Button browseButton;

	private String lastLocationDefault;

	/**
	 * When true, the three option radios and the name field are never created and stay null; every
	 * use of them checks this flag or null first.
	 */
	private boolean allowOnlyNewFolderOption;
	private MobileWebPackageConfiguration configuration;

	/**
	 * Switching options clears the name and location fields and then validates again.
	 */
	private SelectionListener optionModifyListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			updateEnablement();
			validate();
		}
	};

	/**
	 * Name edits only matter for a new project, where they drive the default location.
	 */
	private Listener nameModifyListener = new Listener()
	{
		public void handleEvent(Event e)
		{
			if (isNewProjectOptionSelected())
			{
				updateProjectName(getNewProjectName());
				validate();
			}
		}
	};

	private ModifyListener textModifyListener = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			validate();
		}
	};

	/**
	 * Default constructor.
	 */
	public MobileWebPackageComponent()
	{
		// Leaves the configuration null; a configuration must be set before contents are
		// refreshed, validated or saved.
		this(null);
	}

	/**
	 * Constructor
	 * @param configuration
	 */
	public MobileWebPackageComponent(MobileWebPackageConfiguration configuration)
	{
		this(configuration, false);
	}

	/**
	 * Constructor
	 * @param configuration
	 * @param allowOnlyNewFolderOption
	 */
	public MobileWebPackageComponent(MobileWebPackageConfiguration configuration, boolean allowOnlyNewFolderOption)
	{
		// Non-matching types are ignored, so configuration stays null in that case.
		setConfiguration(configuration);
		this.statusCollector = new StatusCollector();
		this.allowOnlyNewFolderOption = allowOnlyNewFolderOption;
	}

	/*
	 * (non-Javadoc)
	 * @see com.aptana.ui.components.CustomComponent#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Composite createContents(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.swtDefaults().create());
		container.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Add the option controls
		if (!allowOnlyNewFolderOption)
		{
			// Offer the existing folder, existing project and new project options.
			existingFolderOption = new Button(container, SWT.RADIO);
			existingFolderOption.setText(Messages.MobileWebPackagingPage_local_directory_option);
			existingFolderOption.addSelectionListener(optionModifyListener);
			// The existing folder option is selected by default.
			existingFolderOption.setSelection(true);
			existingProjectOption = new Button(container, SWT.RADIO);
			existingProjectOption.setText(Messages.MobileWebPackagingPage_existing_project_option);
			existingProjectOption.addSelectionListener(optionModifyListener);
			newProjectOption = new Button(container, SWT.RADIO);
			newProjectOption.setText(Messages.MobileWebPackagingPage_new_project_option);
			newProjectOption.addSelectionListener(optionModifyListener);

			Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
			separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		}
		else
		{
			// Only the local folder option is available, so show it as a plain label.
			Label label = new Label(container, SWT.NONE);
			label.setText(Messages.MobileWebPackagingPage_local_directory_option);
		}

		// Add the new project controls
		Composite projectGroup = new Composite(container, SWT.NONE);
		projectGroup.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		projectGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Add the new project name text field
		if (!allowOnlyNewFolderOption)
		{
			Label nameLabel = new Label(projectGroup, SWT.NONE);
			nameLabel.setText(Messages.MobileWebPackagingPage_project_name_label);

			nameText = new Text(projectGroup, SWT.SINGLE | SWT.BORDER);
			nameText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(3, 1).grab(true,
					false).create());
			nameText.addListener(SWT.Modify, nameModifyListener);
		}

		// Add the build location text field
		Label locationLabel = new Label(projectGroup, SWT.NONE);
		locationLabel.setText(Messages.MobileWebPackagingPage_location_label);

		locationText = new Text(projectGroup, SWT.SINGLE | SWT.BORDER);
		locationText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true,
				false).create());
		locationText.addModifyListener(textModifyListener);

		browseButton = new Button(projectGroup, SWT.PUSH);
		browseButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// An existing project is picked from the workspace project list; the folder and
				// new project options use a directory dialog.
				if (isExistingProjectOptionSelected())
				{
					handleBrowseProjectButtonPressed();
				}
				else
				{
					handleBrowseButtonPressed();
				}
			}
		});

		// Sets the initial enablement and clears both fields.
		updateEnablement();

		return container;
	}

	/*
	 * (non-Javadoc)
	 * @see com.aptana.ui.components.CustomComponent#refreshContents()
	 */
	@Override
	public void refreshContents()
	{
		if (!allowOnlyNewFolderOption)
		{
			existingFolderOption.setSelection(configuration.isUseExistingFolder());
			existingProjectOption.setSelection(configuration.isUseExistingProject());
			newProjectOption.setSelection(configuration.isUseNewProject());
		}

		String name = configuration.getProjectName();
		String path = configuration.getProjectLocation();
		// updateEnablement clears the name and location fields, so it must run before they are
		// filled from the configuration below.
		updateEnablement();

		if (!allowOnlyNewFolderOption)
		{
			if (!StringUtil.isEmpty(name))
			{
				nameText.setText(name);
			}
		}

		if (!StringUtil.isEmpty(path))
		{
			locationText.setText(path);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.aptana.ui.components.CustomComponent#validate()
	 */
	@Override
	public void validate()
	{
		// save the settings first
		saveSettings();

		// now run the validation routine on this page with the status collector
		String message = ""; //$NON-NLS-1$
		// Every check reports under the same key, so each run replaces the previous status instead
		// of adding to it.
		Status status = new Status(IStatus.OK, "com.solroro.titanium.mobile", message); //$NON-NLS-1$

		// The checks stop at the first failure, so only one error is shown at a time.
		if (isNewProjectOptionSelected())
		{
			// Make sure the new project name field is not empty.
			if (getNewProjectName().trim().equals("")) //$NON-NLS-1$
			{
				message = Messages.MobileWebPackagingPage_no_project_name_label;
				status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", message); //$NON-NLS-1$
				statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
				return;
			}

			// Make sure the new project name is valid in the workspace.
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IStatus result = workspace.validateName(getNewProjectName(), IResource.PROJECT);
			if (!result.isOK())
			{
				status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", result.getMessage()); //$NON-NLS-1$
				statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
				return;
			}

			// Make sure the new project name is not already in use.
			IProject handle = getNewProjectHandle();
			if (handle.exists())
			{
				message = Messages.MobileWebPackagingPage_project_exists_label;
				status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", message); //$NON-NLS-1$
				statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
				return;
			}
		}

		// Next, ensure that the project location field is not empty.
		if (getLocation().trim().equals("")) //$NON-NLS-1$
		{
			message = Messages.MobileWebPackagingPage_no_location_label;
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", message); //$NON-NLS-1$
			statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
			return;
		}

		// Finally, unless the new project option is selected, the project location must be an existing directory.
		if (!isNewProjectOptionSelected() && !FileUtil.isValidDirectory(getLocation()))
		{
			message = Messages.MobileWebPackagingPage_location_not_valid_label;
			status = new Status(IStatus.ERROR, "com.solroro.titanium.mobile", message); //$NON-NLS-1$
			statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
			return;
		}

		statusCollector.setStatus(status, "KEY"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.aptana.ui.components.CustomComponent#saveSettings()
	 */
	@Override
	public void saveSettings()
	{
		configuration.setProjectName(getNewProjectName());
		configuration.setUseExistingFolder(isExistingFolderOptionSelected());
		configuration.setUseExistingProject(isExistingProjectOptionSelected());
		configuration.setUseNewProject(isNewProjectOptionSelected());
		configuration.setProjectLocation(getLocation());
	}

	/**
	 * Manage the enablement of the new project name text field and location text field.
	 */
	private void updateEnablement()
	{
		// Both fields are cleared on every call, including each option change, so values typed
		// under one option do not carry over.
		locationText.setText("");//$NON-NLS-1$
		if (!allowOnlyNewFolderOption)
		{
			nameText.setText("");//$NON-NLS-1$
			// The name can only be edited for the new project option.
			nameText.setEnabled(isNewProjectOptionSelected());
		}
	}

	/**
	 * Handle the Browse... button pressed event.
	 */
	private void handleBrowseButtonPressed()
	{
		String selectedDirectory = null;

		// determine the initial directory path
		String dirName = getLocation();
		// A typed path that does not exist is dropped, so the dialog opens with no starting
		// directory.
		if (dirName.trim().length() != 0)
		{
			IFileInfo dirFile = IDEResourceInfoUtils.getFileInfo(dirName);
			if (dirFile == null || !dirFile.exists())
			{
				dirName = ""; //$NON-NLS-1$
			}
		}

		DirectoryDialog dialog = new DirectoryDialog(UIUtils.getActiveShell(), SWT.SHEET);
		dialog.setMessage("");
		dialog.setFilterPath(dirName);
		// Null when the dialog is cancelled; the location is then left as it was.
		selectedDirectory = dialog.open();
		if (selectedDirectory != null)
		{
			this.locationText.setText(selectedDirectory);
		}
	}

	/**
	 * Handle the browseProject pressed event.
	 */
	private void handleBrowseProjectButtonPressed()
	{
		ProjectListSelectionDialog dlg = new ProjectListSelectionDialog(UIUtils.getActiveShell());
		dlg.open();

		Object[] result = dlg.getResult();
		// A null result means the dialog was cancelled; an empty result clears the location, and
		// only the first selected project is used.
		if (result != null)
		{
			locationText.setText(result.length > 0 ? ((IProject) result[0]).getLocation().toOSString() : ""); //$NON-NLS-1$
		}
	}

	/**
	 * Because you can silently edit the new project name, we check each change against a possible location affect. If
	 * the
	 * location reacts, then we see it as a default; otherwise, default location tracking falls apart.
	 * 
	 * @param name
	 *            The new project name to trigger a possible location default change.
	 */
	private void updateProjectName(String name)
	{
		// The location follows the name only while it is empty or still equals the last derived
		// default; once edited by hand it is left alone. For example, a workspace at /ws and the
		// name demo give /ws/demo.
		if ((getLocation().trim().length() == 0) || locationMatchesLastDefault())
		{
			lastLocationDefault = Platform.getLocation().append(name).toOSString();
			locationText.setText(lastLocationDefault);
		}
	}

	/**
	 * Determine if the "existing folder" option is selected.
	 * 
	 * @return boolean True, "existing folder" option is selected; false, otherwise.
	 */
	public boolean isExistingFolderOptionSelected()
	{
		// When only the folder option is offered, it is always the selected one.
		if ((allowOnlyNewFolderOption) || (existingFolderOption.getSelection() == true))
		{
			return true;
		}

		return false;
	}

	/**
	 * Determine if the "existing project" option is selected.
	 * 
	 * @return boolean True, "existing project" option is selected; false, otherwise.
	 */
	public boolean isExistingProjectOptionSelected()
	{
		// False when the radio was never created.
		if ((existingProjectOption != null) && (existingProjectOption.getSelection() == true))
		{
			return true;
		}

		return false;
	}

	/**
	 * Determine if the "new project" option is selected.
	 * 
	 * @return boolean True, "new project" option is selected; false, otherwise.
	 */
	public boolean isNewProjectOptionSelected()
	{
		if ((newProjectOption != null) && (newProjectOption.getSelection() == true))
		{
			return true;
		}

		return false;
	}

	/**
	 * Handy convenience method for getting the location as path object.
	 * 
	 * @return IPath
	 */
	public IPath getLocationPath()
	{
		return Path.fromOSString(this.getLocation());
	}

	/**
	 * Get the new project name as entered in the nameText text field. If there is no nameText, an empty string is
	 * returned.
	 * 
	 * @return String The new project name.
	 */
	public String getNewProjectName()
	{
		return nameText != null ? nameText.getText() : ""; //$NON-NLS-1$
	}

	/**
	 * Determines if the current location still matches the last default location derived from the project name.
	 * 
	 * @return boolean True, the location matches the last default location; false, otherwise.
	 */
	public boolean locationMatchesLastDefault()
	{
		// False until a default has been derived at least once.
		if ((lastLocationDefault != null) && this.getLocation().equals(lastLocationDefault))
		{
			return true;
		}

		return false;
	}

	/**
	 * Get the location as entered in the locationText text field.
	 * 
	 * @return String The location (absolute path) of the new Titanium Mobile project.
	 */
	public String getLocation()
	{
		return locationText.getText();
	}

	/**
	 * Returns a new, uninitialized, project handle for the newly configured project.
	 * 
	 * @return IProject A project handle. If the "new project" option has not been selected, do not call this method.
	 */
	public IProject getNewProjectHandle()
	{
		return configuration.getNewProjectHandle();
	}

	/**
	 * Null and other types are ignored and keep the current configuration.
	 */
	public void setConfiguration(Object configuration)
	{
		if (!(configuration instanceof MobileWebPackageConfiguration))
		{
			return;
		}

		this.configuration = (MobileWebPackageConfiguration) configuration;
	}

	public Object getConfiguration()
	{
		return configuration;
	}
}
