/*
 * Builds the Android preference page: path editors for the SDK and NDK, a combo of installed SDK
 * levels, a combo of the chosen level's screen skins, and a button that opens the dashboard.
 * Checking the SDK path goes through updateAvailableAndroidSDKCombo, which finds the locator for
 * that path and queues a UI-thread refill of the SDK combo. Picking an SDK then refills the screen
 * combo through updateAvailableAndroidScreenTypes, which also rejects levels below 2.3.3.
 * performOk writes both combo selections to the preference store as strings before the base page
 * stores the field editors.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.dashboard.DashboardUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.preferences.AptanaPreferencePage;
import com.aptana.ui.util.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.osgi.framework.Version;

public class AndroidSDKPreferencePage extends BasePlatformFieldEditorPreferencePage
{
	private class AndroidSDKFieldEditor extends AsyncMobileSDKFieldEditor
	{
		public AndroidSDKFieldEditor(String preferenceName, String labelText, Composite parent)
		{
			super(Messages.TitaniumPreferencePage_androidSDK, preferenceName, labelText, parent);
		}

		public AndroidSDKFieldEditor(String preferenceName, String labelText, Composite parent,
				StatusCollector errorCollection)
		{
			super(Messages.TitaniumPreferencePage_androidSDK, preferenceName, labelText, parent, errorCollection);
		}

		@Override
		protected boolean doCheckState()
		{
			// An empty SDK path is allowed: both combos are emptied and the page is marked valid
			// without running the inherited path check.
			if (StringUtil.isEmpty(getTextControl().getText()))
			{
				AndroidSDKPreferencePage.this.defaultAndroidSDKCombo.setInput(Collections.emptyList());
				AndroidSDKPreferencePage.this.defaultAndroidScreenCombo.setInput(Collections.emptyList());
				this.setStatus(Status.OK_STATUS);
				AndroidSDKPreferencePage.this.setValid(true);
				// Passing null makes the base page show the SDK editor's own error message if it
				// has one, rather than clearing the message outright.
				AndroidSDKPreferencePage.this.setErrorMessage(null);
				return true;
			}
			return super.doCheckState();
		}

		@Override
		protected boolean isValid(IPath sdkPath)
		{
			// Validity comes from the locator's initialization status; refilling the SDK combo is
			// a side effect of this check.
			return updateAvailableAndroidSDKCombo(sdkPath);
		}
	}

	/**
	 * Validates the NDK path with AndroidSDKLocator.verifyNDK; a failing status is stored on the
	 * editor so its message is shown, while a passing one leaves the current status untouched.
	 */
	private class AndroidNDKFieldEditor extends AsyncMobileSDKFieldEditor
	{
		public AndroidNDKFieldEditor(String preferenceName, String labelText, Composite parent)
		{
			super(Messages.TitaniumPreferencePage_androidNDK, preferenceName, labelText, parent);
		}

		@Override
		protected boolean isValid(IPath sdkPath)
		{
			IStatus result = AndroidSDKLocator.verifyNDK(sdkPath);
			if (result.isOK())
			{
				return true;
			}

			setStatus(result);
			return false;
		}
	}

	/**
	 * Fragment appended to the dashboard address when the Android dashboard button is pressed.
	 */
	private static final String CONFIGURE_ANDROID = "#!/configure/android"; //$NON-NLS-1$
	
	private ComboViewer defaultAndroidSDKCombo;
	private ComboViewer defaultAndroidScreenCombo;
	/**
	 * Holds the minimum-SDK error; created in createAndroidGroup and handed to both field editors
	 * when that error is raised.
	 */
	private StatusCollector statusCollector;
	private AndroidSDKFieldEditor androidSDKFieldEditor;
	private AndroidNDKFieldEditor androidNDKFieldEditor;
	private Label defaultAndroidSDKLabel;
	private Label defaultAndroidScreenLabel;
	private Button androidDashboardButton;

	/**
	 * False until the first path check: the first check uses the locator as returned, and every
	 * later check calls reset() on it first.
	 */
	private boolean resetAndroidSDKPath = false;

	/**
	 * updateAvailableAndroidSDKCombo
	 * 
	 * @param sdkPath
	 */
	private boolean updateAvailableAndroidSDKCombo(IPath sdkPath)
	{
		SDKManager sdkManager = getSDKManager();
		try
		{
			final AndroidSDKLocator sdkLocator = (AndroidSDKLocator) sdkManager.getSDKLocator(
					AndroidSDKLocator.class, sdkPath);
			if (!resetAndroidSDKPath)
			{
				resetAndroidSDKPath = true;
			}
			else
			{
				sdkLocator.reset();
			}
			// Read here, before the Runnable is queued, so the saved default is what gets
			// reselected if the list is replaced.
			final SDKEntity selectedEntity = AndroidSDKLocator.getDefaultSDKFromPrefs();

			// The combo update runs on the display thread after this method returns; the page may
			// be closed by then, hence the disposed check.
			UIUtils.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					if (defaultAndroidSDKCombo.getCombo().isDisposed())
					{
						return;
					}

					// Restores the content provider if none is set at the time the update runs.
					if (defaultAndroidSDKCombo.getContentProvider() == null)
					{
						defaultAndroidSDKCombo.setContentProvider(ArrayContentProvider.getInstance());
					}

					@SuppressWarnings("unchecked")
					List<SDKEntity> currentInput = (List<SDKEntity>) defaultAndroidSDKCombo.getInput();
					List<SDKEntity> available = sdkLocator.getAvailable();
					// Only refresh the input when the list of android SDKs changed
					if (CollectionsUtil.isEmpty(currentInput)
							|| CollectionsUtil.intersect(currentInput, available).size() != currentInput.size())
					{
						// The list is replaced when the combo is empty or an SDK it shows is no
						// longer available: showing [a, b] with available [a, b, c] keeps the old
						// list, while available [a] replaces it.
						defaultAndroidSDKCombo.setInput(available);

						// A default saved in preferences takes precedence over the version picked
						// below.
						if (selectedEntity != null)
						{
							// Setting the selection fires the combo's listener, so the screen
							// combo and the minimum-version check follow from here.
							defaultAndroidSDKCombo.setSelection(new StructuredSelection(selectedEntity));
						}
						else if (!CollectionsUtil.isEmpty(available))
						{
							// try to select 2.3.3 by default
							SDKEntity sdkEntity = sdkLocator.findVersion("2.3.3", false); //$NON-NLS-1$
							if (sdkEntity == null)
							{
								// in the unfortunate event that 2.3.3 isn't available, just pick the latest in the list
								sdkEntity = sdkLocator.getLatestVersion();
							}
							defaultAndroidSDKCombo.setSelection(new StructuredSelection(sdkEntity));
						}
					}
					// Runs even when the list is unchanged, so the editor's status always matches
					// the locator's latest initialization status.
					androidSDKFieldEditor.setStatus(sdkLocator.getInitializationStatus());
				}
			});
			IStatus status = sdkLocator.getInitializationStatus();
			if (status != null && !status.matches(IStatus.ERROR))
			{
				return true;
			}
			return false;
		}
		catch (Exception e)
		{
			IdeLog.logError(MobileUIPlugin.getDefault(), e);
		}
		return false;
	}

	/**
	 * updateAvailableAndroidScreenTypes
	 */
	private void updateAvailableAndroidScreenTypes()
	{
		// getFirstElement is null when nothing is selected, which yields an empty skin list and
		// skips the version check below.
		SDKEntity sdkEntity = (SDKEntity) ((IStructuredSelection) defaultAndroidSDKCombo.getSelection())
				.getFirstElement();
		List<String> skins;
		// Entities that are not AndroidSDKEntity have no skins, so the screen combo is emptied.
		if (sdkEntity instanceof AndroidSDKEntity)
		{
			skins = ((AndroidSDKEntity) sdkEntity).getSkins();
		}
		else
		{
			skins = Collections.emptyList();
		}
		// Captured before setInput replaces the list; the earlier skin is kept if the new SDK
		// offers it, otherwise the saved screen type, otherwise the first skin, and nothing is
		// selected when there are no skins.
		ISelection previousSelection = defaultAndroidScreenCombo.getSelection();
		defaultAndroidScreenCombo.setInput(skins);
		if (!previousSelection.isEmpty() && skins.contains(((IStructuredSelection) previousSelection).getFirstElement()))
		{
			defaultAndroidScreenCombo.setSelection(previousSelection);
		}
		else
		{
			String screenType = getPreferenceStore().getString("DEFAULT_ANDROID_SCREEN_TYPE"); //$NON-NLS-1$
			if (skins.contains(screenType))
			{
				defaultAndroidScreenCombo.setSelection(new StructuredSelection(screenType));
			}
			else if (skins.size() > 0)
			{
				defaultAndroidScreenCombo.setSelection(new StructuredSelection(skins.get(0)));
			}
		}

		if (sdkEntity != null)
		{
			// A version such as 2.2 compares below 2.3.3, so the page shows the minimum-SDK error,
			// becomes invalid and returns early; 2.3.3 or 4.0 pass.
			Version androidVersion = VersionUtil.parseVersion(sdkEntity.getVersion());
			if (VersionUtil.compareVersions(androidVersion.toString(), "2.3.3") < 0) //$NON-NLS-1$
			{
				statusCollector
						.setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.mobile.ui", //$NON-NLS-1$
								Messages.AndroidSDKPreferencePage_MinSdkError),
								"default.android.sdk"); //$NON-NLS-1$
				// Points both field editors at this page's collector so the stored error appears
				// on them.
				createErrorIndicator(statusCollector);
				setErrorMessage(Messages.AndroidSDKPreferencePage_MinSdkError);
				setValid(false);
				return;
			}
		}
		// Clearing the message here still falls back to the SDK editor's own error through the
		// base page's setErrorMessage.
		setValid(true);
		setErrorMessage(null);
	}

	/**
	 * createAndroidGroup
	 */
	private Composite createAndroidGroup()
	{
		// A fresh collector each time the group is built; the minimum-SDK error is stored in it
		// under the key "default.android.sdk".
		statusCollector = new StatusCollector();
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_group_android_label);
		// Three columns per row: label, control, action button; the labels and buttons are listed
		// in getLabels and getActionControls so the base page can even out their widths.
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Android SDK Path
		androidSDKFieldEditor = new AndroidSDKFieldEditor("ANDROID_SDK_PATH", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_android_sdk_label), group);
		addField(androidSDKFieldEditor);

		// Android NDK path
		androidNDKFieldEditor = new AndroidNDKFieldEditor("ANDROID_NDK_PATH", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_android_ndk_label), group);
		addField(androidNDKFieldEditor);
		
		defaultAndroidSDKLabel = new Label(group, SWT.NONE);
		defaultAndroidSDKLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_default_android_sdk_label));
		defaultAndroidSDKLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		defaultAndroidSDKCombo = new ComboViewer(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		defaultAndroidSDKCombo.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		defaultAndroidSDKCombo.setContentProvider(ArrayContentProvider.getInstance());
		defaultAndroidSDKCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateAvailableAndroidScreenTypes();
			}
		});
		// Lists SDKs in reverse of their natural order.
		defaultAndroidSDKCombo.setSorter(new AndroidSDKSorter());

		androidDashboardButton = new Button(group, SWT.PUSH);
		androidDashboardButton.setText(Messages.TitaniumPreferencePage_go_to_dashboard_label);
		androidDashboardButton.setToolTipText(Messages.TitaniumPreferencePage_go_to_dashboard_tooltip);
		androidDashboardButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		androidDashboardButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					DashboardUtil.openDashboardWithSuffix(true, CONFIGURE_ANDROID);
				}
				catch (Exception ex)
				{
					IdeLog.logError(MobileUIPlugin.getDefault(), ex);
				}
			}
		});

		defaultAndroidScreenLabel = new Label(group, SWT.NONE);
		defaultAndroidScreenLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_default_screen_label));
		defaultAndroidScreenLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		defaultAndroidScreenCombo = new ComboViewer(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		defaultAndroidScreenCombo.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		defaultAndroidScreenCombo.setContentProvider(ArrayContentProvider.getInstance());
		defaultAndroidScreenCombo.setLabelProvider(new LabelProvider());

		// Empty label fills the third column of the screen row so the grid stays aligned.
		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(GridDataFactory.swtDefaults().create());
		return group;
	}

	/**
	 * Called by the base page with the error indicator's collector and again from
	 * updateAvailableAndroidScreenTypes with statusCollector.
	 */
	@Override
	protected void createErrorIndicator(StatusCollector errorCollection)
	{
		androidSDKFieldEditor.setStatusCollection(errorCollection);
		androidNDKFieldEditor.setStatusCollection(errorCollection);
	}

	@Override
	protected void createMobileOptions()
	{
		createAndroidGroup();
	}

	@Override
	protected List<Control> getLabels()
	{
		// The base page resizes these to a common width so the first column lines up.
		List<Control> labels = new ArrayList<Control>();
		labels.add(androidSDKFieldEditor.getLabel());
		labels.add(androidNDKFieldEditor.getLabel());
		labels.add(defaultAndroidSDKLabel);
		labels.add(defaultAndroidScreenLabel);
		return labels;
	}

	@Override
	protected List<Control> getActionControls()
	{
		List<Control> buttons = new ArrayList<Control>();
		buttons.add(androidSDKFieldEditor.getChangeButton());
		buttons.add(androidNDKFieldEditor.getChangeButton());
		buttons.add(androidDashboardButton);
		return buttons;
	}

	@Override
	protected void performDefaults()
	{
		// The superclass resets the field editors before the combos are emptied.
		super.performDefaults();
		// Empties the SDK and screen lists. The combos are not reloaded here.
		defaultAndroidSDKCombo.setInput(Collections.EMPTY_LIST);
		defaultAndroidSDKCombo.refresh();
		defaultAndroidScreenCombo.setInput(Collections.EMPTY_LIST);
		defaultAndroidScreenCombo.refresh();
	}

	@Override
	public boolean performOk() {
		// The combos are not field editors, so their values are stored by hand: the SDK's version
		// string and the skin name, each saved as "" when nothing is selected, before
		// super.performOk stores the field editors.
		SDKEntity sdkEntity = (SDKEntity) ((IStructuredSelection) defaultAndroidSDKCombo.getSelection()).getFirstElement();
		if (sdkEntity != null) {
			// Set the Android SDK preference store value to use the selection
			getPreferenceStore().setValue("DEFAULT_ANDROID_SDK", sdkEntity.getVersion()); //$NON-NLS-1$
		} else {
			getPreferenceStore().setValue("DEFAULT_ANDROID_SDK", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Set the Android Screen preference store value to use the selection
		String screenType = (String) ((IStructuredSelection) defaultAndroidScreenCombo.getSelection()).getFirstElement();
		getPreferenceStore().setValue("DEFAULT_ANDROID_SCREEN_TYPE", screenType == null ? "" : screenType); //$NON-NLS-1$ //$NON-NLS-2$

		return super.performOk();
	}

	@Override
	protected String getSDKErrorMessage()
	{
		// Guards against calls made before the field editors have been created.
		if (androidSDKFieldEditor != null)
		{
			if (!StringUtil.isEmpty(androidSDKFieldEditor.getErrorMessage()))
			{
				return androidSDKFieldEditor.getErrorMessage();
			}
		}

		return null;
	}
}
