/*
 * Provides the Android launch configuration tab. It limits project choice to Titanium projects
 * that deploy to Android and adds a platform group with an SDK status label, a link to the Android
 * preference page, and a read-only SDK combo. The chosen SDK is held in androidConfiguration,
 * which is the shared state between the widgets and the launch configuration. initializeFrom looks
 * up the SDK from the "sdk_version" and "abi" attributes, and performApply writes them back. When
 * nothing is chosen, both methods fall back to the locator's default SDK. The tab's error message
 * is set whenever no usable SDK exists.
 */
package com.solroro.titanium.mobile.ui.android.launch;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.ui.FieldStatusHelper;
import com.solroro.titanium.mobile.ui.TitaniumMobileProjectSelectionDialog;
import com.solroro.titanium.mobile.ui.android.wizard.Messages;
import com.solroro.titanium.mobile.ui.launching.BaseTitaniumMobileLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.UIUtils;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class AndroidLaunchConfigurationTab extends BaseTitaniumMobileLaunchConfigurationTab implements IStatusCollectorListener
{
	/**
	 * This object is created without a project, and updateConfiguration later sets the selected
	 * project on it.
	 */
	protected AndroidDistributionConfiguration androidConfiguration;
	
	private Label sdkStatus;
	/**
	 * The status label and the combo stay null until createPlatformGroupContents runs, so
	 * performApply and initializeFrom check sdkCombo before using them.
	 */
	private ComboViewer sdkCombo;
	
	private String launchTypeId;
	
	public AndroidLaunchConfigurationTab(String launchTypeId)
	{
		this.launchTypeId = launchTypeId;
		androidConfiguration = new AndroidDistributionConfiguration(null);
	}
	
	@Override
	protected boolean allowCleanBuild()
	{
		// The clean-build option is turned off for this tab.
		return false;
	}
	
	@Override
	protected boolean isProjectValid(IProject project) {
		// A project is accepted only when the base check passes and the Titanium project lists
		// Android as a deploy target.
		if (super.isProjectValid(project) && new TitaniumProject(project).isAndroidDeployTarget()) {
			return true;
		}
		return false;
	}
	
	@Override
	protected Group createPlatformControl(Composite parent) {
		// creates the platform control group
		Group group = super.createPlatformControl(parent);
		createPlatformGroupContents(group);
		return group;
	}
	
	protected void createPlatformGroupContents(Group group) {
		// Three columns hold the status label, the preference link, and the SDK combo in a single
		// row.
		group.setLayout(GridLayoutFactory.swtDefaults().numColumns(3).create());
		sdkStatus = new Label(group, SWT.NONE);
		sdkStatus.setLayoutData(GridDataFactory.swtDefaults().create());
		Link sdkLabel = new Link(group, SWT.NONE);
		sdkLabel.setText(Messages.AndroidPackagingPage_SDKLabel);
		sdkLabel.setLayoutData(GridDataFactory.swtDefaults().create());
		sdkLabel.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The preference dialog opens directly on the Android preference page, filtered so
				// only that page is shown.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(), "com.solroro.titanium.android.preference.page", //$NON-NLS-1$
						new String[] { "com.solroro.titanium.android.preference.page" }, null, //$NON-NLS-1$
						PreferencesUtil.OPTION_FILTER_LOCKED);
				dlg.open();
				sdkCombo.getControl().setFocus();
				// After the dialog closes, the combo is rebuilt so that SDKs added or removed in
				// the preferences show up at once.
				updateSDKCombo();
				sdkCombo.getControl().setFocus();
			}
		});
		sdkCombo = new ComboViewer(group, SWT.READ_ONLY);
		sdkCombo.getCombo().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		sdkCombo.setContentProvider(ArrayContentProvider.getInstance());
		sdkCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				// The first selected element becomes the configuration's SDK, and marking the tab
				// dirty lets the dialog offer to apply the change.
				androidConfiguration.setSdkEntity((SDKEntity) ((StructuredSelection) event
						.getSelection()).getFirstElement());
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		});
	}
	
	protected ElementListSelectionDialog createProjectSelectionDialog() {
		// The project selection dialog is a Titanium mobile project dialog opened with no initial
		// selection and with Boolean.TRUE passed as its flag.
		return new TitaniumMobileProjectSelectionDialog(getShell(), null, Boolean.TRUE);
	}
	
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);

		if (androidConfiguration == null)
		{
			return;
		}

		// save the common packaging settings
		if (packagingComponent != null)
		{
			packagingComponent.saveSettings();
		}

		// SDK entity 
		SDKEntity sdkEntity = androidConfiguration .getSdkEntity();
		if (sdkEntity == null) {
			// With no SDK chosen, the locator's default version is saved. If that is also null, no
			// SDK attributes are written.
			sdkEntity = AndroidSDKLocator.getDefaultVersion();
		}
		boolean sdkValid = sdkEntity != null;	
		if (sdkValid) {
			configuration.setAttribute("sdk_version", sdkEntity.getVersion()); //$NON-NLS-1$
			if (sdkEntity instanceof AndroidSDKEntity) {
				// The "abi" attribute is written only for Android SDK entities, and other entity
				// types have it removed, so an earlier ABI cannot remain paired with a new
				// version.
				configuration.setAttribute("abi", ((AndroidSDKEntity) sdkEntity).getABI()); //$NON-NLS-1$
			} else {
				configuration.removeAttribute("abi"); //$NON-NLS-1$
			}
		}
		if (sdkCombo != null) {
			// The error message is touched only once the combo exists, meaning the controls have
			// been created.
			updateErrorMessage(sdkValid);
		}
		// Output capture is always turned on, so the process output reaches the console.
		configuration.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);

		if (androidConfiguration == null)
		{
			return;
		}
		
		// The selected project is pushed into the configuration before the saved SDK is read.
		updateConfiguration();

		try
		{
			// An empty or missing "sdk_version" leaves the current SDK unchanged. Otherwise the
			// version and ABI are looked up together, and a failed lookup also keeps the current
			// SDK.
			String sdkVersion = configuration.getAttribute("sdk_version", ""); //$NON-NLS-1$
			if (!StringUtil.isEmpty(sdkVersion)) {
				String abi = configuration.getAttribute("abi", ""); //$NON-NLS-1$
				SDKEntity sdk = AndroidSDKLocator.getInstance().findVersion(sdkVersion, abi);
				if (sdk != null) {
					androidConfiguration.setSdkEntity(sdk);
				}
			}
		}
		catch (CoreException e)
		{
			// Read errors are logged under the distribution debug option and do not stop the tab
			// from refreshing.
			IdeLog.logError(MobilePlugin.getDefault(), e,
					"com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
		}

		// When a packaging component exists, it refreshes instead of the SDK combo, so only one of
		// the two is refreshed.
		if (packagingComponent != null)
		{
			// ask the common packaging component to refresh itself based on our new config
			packagingComponent.refreshContents();
		}
		else if (sdkCombo != null)
		{
			updateSDKCombo();
		}
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
	{
		super.setDefaults(configuration);
		// New configurations use the log-level filtering process factory, which is registered
		// under this id.
		configuration.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID,
				"com.solroro.titanium.mobile.ui.androidLogLevelFilteringProcessFactory"); //$NON-NLS-1$
	}

	private void updateSDKCombo()
	{
		List<SDKEntity> availableSDKs = AndroidSDKLocator.getInstance().getAvailable();
		boolean isSDKAvailable = !CollectionsUtil.isEmpty(availableSDKs) ;
		FieldStatusHelper.setStatusLabel(sdkStatus, isSDKAvailable);
		// The status label shows whether any SDK is available, and the combo is filled with the
		// full list.
		sdkCombo.setInput(availableSDKs);
		// set the selection
		SDKEntity sdk = androidConfiguration.getSdkEntity();
		// A chosen SDK that is missing from the current list is replaced with the default. For
		// example, if the list is empty, nothing is selected and the no-SDK error is shown.
		if (sdk == null || !availableSDKs.contains(sdk))
		{
			sdk = AndroidSDKLocator.getDefaultVersion();
		}
		if (sdk != null && isSDKAvailable)
		{
			sdkCombo.setSelection(new StructuredSelection(sdk));
			updateErrorMessage(true);
		} else {
			updateErrorMessage(false);
		}
	}
	
	private void updateErrorMessage(boolean valid) {
		// A null message clears any earlier error, and false shows the no-SDK message.
		setErrorMessage(valid ? null : Messages.NoSDKErrorMessage);
	}
	
	@Override
	protected void updateConfiguration()
	{
		if (androidConfiguration != null)
		{
			IProject selectedProject = getSelectedProject();
			// If no project is selected, the configuration keeps the project it already had.
			if (selectedProject != null)
			{
				androidConfiguration.setProject(selectedProject);
			}
		}
	}

	protected String getLaunchConfigurationTypeId()
	{
		// The id given to the constructor is returned unchanged.
		return launchTypeId;
	}

}
