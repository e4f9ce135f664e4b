/*
 * Builds an SWT panel where the user picks where a packaged module is deployed: the SDK folder, a
 * mobile app project, or a directory they choose. The three radio buttons share one selection
 * listener, which refreshes which inputs are enabled and then re-runs validate. validate reports
 * through the inherited StatusCollector under one fixed key. createContents must run first,
 * because every widget field is assigned there. Saved choices are read from the dialog settings
 * keys deployTarget, deployProject and deployDir. getOutputLocation and getDeployTarget then turn
 * the radio state into the result.
 */
package com.solroro.titanium.mobile.ui.module.wizard;

import com.solroro.titanium.update.module.TitaniumModuleUpdaterUtil.DEPLOY_TARGET;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;

import java.io.File;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Abstract because subclasses must supply the list of eligible mobile project names; they may also
 * override the summary text shown at the top.
 */
public abstract class ModulePackagingControl extends StatusCollector
{

	/**
	 * Every status this control sets uses this key, so each validate call replaces the previous
	 * status for the control instead of adding a new one.
	 */
	private static final String STATUS_KEY = "module-packaging-status"; //$NON-NLS-1$

	/**
	 * Radio buttons for the three deploy targets; the getters below decide the target by checking
	 * them in the order SDK, app, directory.
	 */
	private Button titaniumRoot;
	private Button anApp;
	private Button directory;

	private Text directoryPath;
	private Combo mobileProjectsCombo;
	private Button browseButton;

	/**
	 * Lays out a two-column composite with the description, a spacer and a three-column group
	 * holding the radios. Each saved setting is restored as its widget is created. Returns the
	 * outer composite for the caller to place.
	 */
	public Composite createContents(Composite parent, IDialogSettings dialogSettings)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label description = new Label(composite, SWT.WRAP);
		description.setText(getSummaryText());
		description.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).span(2, 1).create());

		// Invisible label for spacing.
		Label spacer = new Label(composite, SWT.WRAP);
		spacer.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).span(2, 1).create());

		// Build the destination group
		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.AbstractModulePackagingPage_OutputLocation);
		group.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.BEGINNING).span(2, 1)
				.create());
		group.setLayout(new GridLayout(3, false));

		// Restore the previous values of the packaging settings.
		String previousDeployTarget = dialogSettings.get("deployTarget"); //$NON-NLS-1$
		// With no saved target, SDK is the default. A saved value must be the exact name of a
		// DEPLOY_TARGET constant, because valueOf only accepts those names.
		DEPLOY_TARGET deployTarget = (previousDeployTarget != null) ? DEPLOY_TARGET.valueOf(previousDeployTarget)
				: DEPLOY_TARGET.SDK;

		titaniumRoot = new Button(group, SWT.RADIO);
		titaniumRoot.setText(Messages.AbstractModulePackagingPage_TitaniumSDK);
		// by default we'll deploy to SDK folder, if this is restored, we'll set as SDK
		titaniumRoot.setSelection(DEPLOY_TARGET.SDK.equals(deployTarget));
		titaniumRoot.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).create());
		// One listener is shared by all three radios. It refreshes enablement first and then
		// validates, so switching away from Directory clears an earlier empty-path error.
		SelectionListener optionModifyListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateEnablement();
				validate();
			}
		};
		titaniumRoot.addSelectionListener(optionModifyListener);

		anApp = new Button(group, SWT.RADIO);
		anApp.setText(StringUtil.makeFormLabel(Messages.AbstractModulePackagingPage_MobileApp));
		anApp.setLayoutData(GridDataFactory.swtDefaults().create());
		// if this is restored, we'll set as PROJECT
		anApp.setSelection(DEPLOY_TARGET.PROJECT.equals(deployTarget));
		anApp.addSelectionListener(optionModifyListener);
		mobileProjectsCombo = new Combo(group, SWT.READ_ONLY | SWT.DROP_DOWN);
		mobileProjectsCombo.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).align(SWT.FILL, SWT.CENTER)
				.create());
		mobileProjectsCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				validate();
			}
		});
		// The combo is filled in the order the subclass's set iterates, and its first item is
		// selected. If the set is null or empty, the combo stays blank.
		Set<String> projectNames = getValidMobileProjectNames();
		if (projectNames != null && !projectNames.isEmpty())
		{
			for (String projectName : projectNames)
			{
				mobileProjectsCombo.add(projectName);
			}
			mobileProjectsCombo.setText(mobileProjectsCombo.getItem(0));
		}
		String previousDeployProject = dialogSettings.get("deployProject"); //$NON-NLS-1$
		// The saved project wins only if it is still in the list. For example, if the saved
		// project is no longer returned, indexOf gives -1 and the first item stays selected.
		if (previousDeployProject != null && mobileProjectsCombo.indexOf(previousDeployProject) > -1)
		{
			// Set to restored project
			mobileProjectsCombo.setText(previousDeployProject);
		}

		directory = new Button(group, SWT.RADIO);
		directory.setText(StringUtil.makeFormLabel(Messages.AbstractModulePackagingPage_directoryLabel));
		directory.setSelection(DEPLOY_TARGET.DIRECTORY.equals(deployTarget));
		directoryPath = new Text(group, SWT.BORDER);
		String previousPath = dialogSettings.get("deployDir"); //$NON-NLS-1$
		if (previousPath != null)
		{
			// set to restored path
			directoryPath.setText(previousPath);
		}
		directoryPath.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.create());
		browseButton = new Button(group, SWT.PUSH);
		browseButton.setText(StringUtil.ellipsify(CoreStrings.BROWSE));
		// Called only once the combo, text field and browse button all exist, because it reads and
		// sets all three.
		updateEnablement();
		directoryPath.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				validate();
			}
		});
		directory.addSelectionListener(optionModifyListener);
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog dialog = new DirectoryDialog(UIUtils.getActiveShell());
				String path = directoryPath.getText().trim();
				// The dialog opens at the typed folder only when that folder exists; otherwise it
				// keeps its own default.
				if (path.length() > 0 && new File(path).exists())
				{
					dialog.setFilterPath(path);
				}
				String selectedDir = dialog.open();
				// open returns null when the dialog is cancelled, which leaves the text unchanged.
				// Setting the text fires the modify listener, which validates again.
				if (selectedDir != null)
				{
					directoryPath.setText(selectedDir);
				}
			}
		});
		return composite;
	}

	protected String getSummaryText()
	{
		return Messages.GenericMobileModulePackagingControl_summary;
	}

	/**
	 * May return null or an empty set; in that case the combo has no items.
	 */
	protected abstract Set<String> getValidMobileProjectNames();

	/**
	 * Applies a new set of saved settings to widgets that already exist. Unlike createContents, an
	 * empty saved target also falls back to SDK. It refreshes enablement but does not validate.
	 */
	public void update(IDialogSettings dialogSettings)
	{
		String previousDeployTarget = dialogSettings.get("deployTarget"); //$NON-NLS-1$
		DEPLOY_TARGET deployTarget = (!StringUtil.isEmpty(previousDeployTarget)) ? DEPLOY_TARGET
				.valueOf(previousDeployTarget) : DEPLOY_TARGET.SDK;
		titaniumRoot.setSelection(DEPLOY_TARGET.SDK.equals(deployTarget));
		anApp.setSelection(DEPLOY_TARGET.PROJECT.equals(deployTarget));
		directory.setSelection(DEPLOY_TARGET.DIRECTORY.equals(deployTarget));

		String previousDeployProject = dialogSettings.get("deployProject"); //$NON-NLS-1$
		if (previousDeployProject != null && mobileProjectsCombo.indexOf(previousDeployProject) > -1)
		{
			mobileProjectsCombo.setText(previousDeployProject);
		}

		String previousPath = dialogSettings.get("deployDir"); //$NON-NLS-1$
		// The saved directory is restored only when the Directory radio ended up selected; in
		// every other case the field is cleared.
		if (previousPath != null && directory.getSelection())
		{
			directoryPath.setText(previousPath);
		}
		else
		{
			directoryPath.setText(StringUtil.EMPTY);
		}
		updateEnablement();
	}

	/**
	 * Validates the selected output location and updates the status.
	 * 
	 * @return true if the selection is valid
	 */
	protected boolean validate()
	{
		// Only the Directory target has checks; the SDK and app targets always pass. For example,
		// an all-blank path fails as missing, and a path that is not a writable directory fails as
		// not existing.
		if (directory.getSelection())
		{
			// validate the value provided for the directory
			String path = directoryPath.getText().trim();
			if (path.length() == 0)
			{
				setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.AbstractModulePackagingPage_missingDirectoryPathError), STATUS_KEY);
				return false;
			}

			File file = new File(path);
			if (!IOUtil.isWritableDirectory(file))
			{
				setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.mobile", //$NON-NLS-1$
						Messages.AbstractModulePackagingPage_pathDoesNotExistError), STATUS_KEY);
				return false;
			}
		}

		// Clear any errors
		setStatus(new Status(IStatus.OK, "com.solroro.titanium.mobile", null), STATUS_KEY); //$NON-NLS-1$
		return true;
	}

	public IPath getOutputLocation()
	{
		if (getTitaniumRoot().getSelection())
		{
			// Reads the SDK path preference from the instance scope and then the default scope. If
			// neither sets it, the empty string is passed to Path.fromOSString.
			IPath sdkRoot = Path.fromOSString(Platform.getPreferencesService().getString(
					"com.solroro.titanium.core", "TITANIUM_SDK_PATH", StringUtil.EMPTY, //$NON-NLS-1$ //$NON-NLS-2$
					new IScopeContext[] { EclipseUtil.instanceScope(), EclipseUtil.defaultScope() }));
			return sdkRoot;
		}

		if (getAnApp().getSelection())
		{
			String projectName = getMobileProjectsCombo().getText();
			// Looks up the workspace project whose name matches the combo's current text.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			if (project != null)
			{
				return project.getLocation();
			}
			// Path.ROOT is returned only when the workspace gives back no project handle.
			return Path.ROOT;
		}

		// Use the other path
		return Path.fromOSString(getDirectoryPath().getText().trim());
	}

	/**
	 * Uses the same order of checks as getOutputLocation, so the target and the location always
	 * describe the same radio.
	 */
	public DEPLOY_TARGET getDeployTarget()
	{
		if (getTitaniumRoot().getSelection())
		{
			return DEPLOY_TARGET.SDK;
		}

		if (getAnApp().getSelection())
		{
			return DEPLOY_TARGET.PROJECT;
		}
		return DEPLOY_TARGET.DIRECTORY;
	}

	/**
	 * @return the titaniumRoot
	 */
	public Button getTitaniumRoot()
	{
		return titaniumRoot;
	}

	/**
	 * @return the anApp
	 */
	public Button getAnApp()
	{
		return anApp;
	}

	/**
	 * @return the directoryPath
	 */
	public Text getDirectoryPath()
	{
		return directoryPath;
	}

	/**
	 * @return the mobileProjectsCombo
	 */
	public Combo getMobileProjectsCombo()
	{
		return mobileProjectsCombo;
	}

	/**
	 * @return the directory
	 */
	public Button getDirectory()
	{
		return directory;
	}

	/**
	 * The combo is enabled only for the app target, and the path field and browse button only for
	 * the directory target.
	 */
	private void updateEnablement()
	{
		mobileProjectsCombo.setEnabled(anApp.getSelection());
		boolean selection = directory.getSelection();
		directoryPath.setEnabled(selection);
		browseButton.setEnabled(selection);
	}
}
