/*
 * Wizard page that extends the platform's new-project page with an app id, an app URL, a read-only
 * SDK version list filled from the installed SDKs, and an import check box. That box only shows
 * when a tiapp.xml already sits at the chosen location. validatePage runs on the superclass's own
 * field changes and on edits to the app id and SDK, shows or hides the box, and asks for an app id
 * unless the user is importing. The wizard reads the page through getProjectData and saveSettings,
 * and the saved URL and SDK are restored the next time the page is built.
 */
package com.solroro.titanium.ui.wizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.util.StringUtil;
import com.aptana.projects.ProjectData;
import com.aptana.projects.wizards.IWizardProjectCreationPage;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;

/**
 * The main page of the new Titanium project wizards: name and location, app id, URL and SDK version, and the choice
 * to import a Titanium project that already stands at the location.
 */
public class BasicTitaniumProjectCreationPage extends WizardNewProjectCreationPage implements
		IWizardProjectCreationPage
{
	private static final String SETTING_URL = "appURL"; //$NON-NLS-1$
	private static final String SETTING_SDK = "sdkVersion"; //$NON-NLS-1$

	protected final IProjectTemplate template;
	/**
	 * One instance per page; each getProjectData(true) call overwrites its fields, so every caller
	 * sees the latest values.
	 */
	private final ProjectData projectData = new ProjectData();
	private Text appIdText;
	private Text appURLText;
	private Combo sdkCombo;
	private Button importButton;

	public BasicTitaniumProjectCreationPage(String pageName, IProjectTemplate template)
	{
		super(pageName);
		this.template = template;
	}

	@Override
	public void createControl(Composite parent)
	{
		// The superclass builds the name and location controls and sets its composite as the page
		// control, and the settings group is added to that composite.
		super.createControl(parent);
		Composite control = (Composite) getControl();
		Group group = new Group(control, SWT.NONE);
		group.setText(Messages.BasicTitaniumProjectCreationPage_settings);
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		appIdText = createText(group, Messages.BasicTitaniumProjectCreationPage_appId);
		appURLText = createText(group, Messages.BasicTitaniumProjectCreationPage_appURL);
		new Label(group, SWT.NONE).setText(StringUtil.makeFormLabel(Messages.BasicTitaniumProjectCreationPage_sdkVersion));
		sdkCombo = new Combo(group, SWT.READ_ONLY);
		sdkCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		for (SDKEntity sdk : TitaniumMobileSDKLocator.getInstance().getAvailable())
		{
			sdkCombo.add(sdk.getVersion());
		}
		// Preselects the newest SDK; when none is found the combo stays empty, and a read-only
		// combo only takes text that is one of its items.
		SDKEntity latest = TitaniumMobileSDKLocator.getInstance().getLatestVersion();
		if (latest != null)
		{
			sdkCombo.setText(latest.getVersion());
		}
		importButton = new Button(control, SWT.CHECK);
		importButton.setText(Messages.BasicTitaniumProjectCreationPage_importExisting);
		// Checked by default, so a project found at the location is imported unless the user
		// clears the box.
		importButton.setSelection(true);
		createPlatformControls(control);

		IDialogSettings settings = getWizard().getDialogSettings();
		// The SDK is restored only when a URL was saved and only if that version is still
		// installed; for example, a saved 3.1.0 that has since been removed leaves the newest SDK
		// preselected.
		if (settings != null && settings.get(SETTING_URL) != null)
		{
			appURLText.setText(settings.get(SETTING_URL));
			if (sdkCombo.indexOf(settings.get(SETTING_SDK)) >= 0)
			{
				sdkCombo.setText(settings.get(SETTING_SDK));
			}
		}
		// Project name and location changes already reach validatePage through the superclass, and
		// these listeners add the page's own fields; the URL has no listener because it isn't
		// validated.
		appIdText.addModifyListener(e -> setPageComplete(validatePage()));
		sdkCombo.addModifyListener(e -> setPageComplete(validatePage()));
		// Needed once here because the listeners fire only on later edits; now that all controls
		// exist, this also sets the import box's first visibility.
		setPageComplete(validatePage());
	}

	private Text createText(Composite parent, String label)
	{
		new Label(parent, SWT.NONE).setText(StringUtil.makeFormLabel(label));
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		return text;
	}

	/**
	 * Hook for the pages that add platform choices below the settings.
	 */
	protected void createPlatformControls(Composite parent)
	{
	}

	/**
	 * The platform items chosen on the page.
	 */
	protected List<String> getSelectedItems()
	{
		return new ArrayList<String>();
	}

	/**
	 * True when a Titanium project (a tiapp.xml) already stands at the chosen location and the user keeps the
	 * choice to import it.
	 */
	public boolean shouldImport()
	{
		// The visibility test matters because a hidden box keeps its checked state, so without it
		// a location with no tiapp.xml would still count as an import.
		return importButton != null && importButton.isVisible() && importButton.getSelection();
	}

	private boolean existingProjectAtLocation()
	{
		IPath location = getLocationPath();
		// Until a name is typed there is no folder to look in.
		if (location == null || StringUtil.isEmpty(getProjectName()))
		{
			return false;
		}
		// With the default location the project gets its own folder under the workspace, so
		// workspace /ws and name demo give /ws/demo/tiapp.xml; a custom location is used as the
		// folder itself.
		File folder = useDefaults() ? location.append(getProjectName()).toFile() : location.toFile();
		return new File(folder, "tiapp.xml").isFile(); //$NON-NLS-1$
	}

	@Override
	protected boolean validatePage()
	{
		// validatePage can run from super.createControl before importButton exists, so this null
		// check, and the one on appIdText, guard that first call.
		if (importButton != null)
		{
			importButton.setVisible(existingProjectAtLocation());
		}
		// Superclass errors, such as an empty or taken project name, take precedence over the
		// page's own checks.
		if (!super.validatePage())
		{
			return false;
		}
		// When the user is importing, the app id is not required.
		if (shouldImport())
		{
			return true;
		}
		if (appIdText != null && StringUtil.isEmpty(appIdText.getText()))
		{
			setErrorMessage(Messages.BasicTitaniumProjectCreationPage_appIdEmpty);
			return false;
		}
		return true;
	}

	protected String getAppId()
	{
		// Null before createControl has built the field.
		return appIdText == null ? null : appIdText.getText().trim();
	}

	protected String getSDKVersion()
	{
		return sdkCombo == null ? null : sdkCombo.getText();
	}

	public void saveSettings(IDialogSettings settings)
	{
		// Reads the controls directly, so it must only be called after createControl.
		settings.put(SETTING_URL, appURLText.getText());
		settings.put(SETTING_SDK, sdkCombo.getText());
	}

	/**
	 * The page's project data; with update, first filled from what the page shows.
	 */
	public ProjectData getProjectData(boolean update)
	{
		if (update)
		{
			projectData.project = getProjectHandle();
			projectData.projectName = getProjectName();
			projectData.isDefaultLocation = useDefaults();
			// Uses the same folder rule as existingProjectAtLocation.
			IPath location = useDefaults() ? getLocationPath().append(getProjectName()) : getLocationPath();
			projectData.directory = location.toOSString();
			projectData.appId = getAppId();
			projectData.appURL = appURLText.getText().trim();
			// Each update call draws a new random GUID, so two calls give different GUIDs.
			projectData.appGUID = UUID.randomUUID().toString();
			projectData.sdkVersion = getSDKVersion();
			// Empty on this page; subclasses that add platform controls return the user's choice.
			projectData.selectedItems = getSelectedItems();
		}
		return projectData;
	}
}
