/*
 * Builds a workbench preference page that collects SDK and tool locations and default choices for
 * several mobile targets, arranged in one group per platform. Values live in an instance-scoped
 * store, one password lives in secure storage, and mobile web settings go through
 * MobilePreferenceUtil. createFieldEditors builds the groups first, then connects one shared
 * StatusCollector to the path editors, then evens out label and button widths. SDK detection runs
 * in background jobs or validation callbacks, and widget updates are posted with asyncExec after a
 * disposal check. Validating the Android SDK path fills the default-SDK combo, and its selection
 * fills the screen combo; performOk writes both choices and the side settings before the field
 * editors store their own values.
 */
package com.solroro.titanium.ui.preferences;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.android.AndroidSDKTools;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobileweb.core.preferences.MobilePreferenceUtil;
import com.solroro.titanium.mobile.ui.launching.BrowserSettingComposite;
import com.solroro.titanium.mobile.ui.preferences.AsyncMobileSDKFieldEditor;
import com.solroro.titanium.mobile.ui.preferences.GroupErrorIndicator;
import com.solroro.titanium.ui.dashboard.DashboardUtil;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.JVMInfo;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.SocketUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.preview.ui.properties.PreviewSettingComposite;
import com.aptana.ui.preferences.AptanaPreferencePage;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.progress.UIJob;

/**
 * The preferences page for Appcelerator Titanium Mobile. This page is used to modify/configure preferences/properties
 * that are used by our application.
 */
public class TitaniumPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{

	/**
	 * Fragment suffixes passed to DashboardUtil.openDashboardWithSuffix by the three dashboard
	 * buttons, one per platform group.
	 */
	private static final String CONFIGURE_IOS = "#!/configure/ios"; //$NON-NLS-1$
	private static final String CONFIGURE_ANDROID = "#!/configure/android"; //$NON-NLS-1$
	private static final String CONFIGURE_BLACKBERRY = "#!/configure/blackberry"; //$NON-NLS-1$
	/**
	 * Opened in the external browser when the link under the iOS row is clicked.
	 */
	private static final String XCODE_SELECT_URL = "http://docs.example/configuring-xcode"; //$NON-NLS-1$
	/**
	 * Path segment cut from the detected iOS SDK path in setDetectedIOSSDK, so the text box shows
	 * only the part before it.
	 */
	private static final String IOS_SDK_SEGMENT = "/Platforms/iPhoneSimulator.platform"; //$NON-NLS-1$

	// default API level, used when the latest Titanium SDK doesn't name a required one
	private static final String ANDROID_DEFAULT_API_LEVEL = "8"; //$NON-NLS-1$

	/**
	 * Public identifier of this page, so other code can refer to it.
	 */
	public static final String PAGE_ID = "com.solroro.titanium.preference.page"; //$NON-NLS-1$

	/**
	 * Queried only in createBlackBerryGroup for the Java install checks that may set a warning
	 * message.
	 */
	private JVMInfo javaInfo = JVMInfo.getInstance();

	/**
	 * Filled by updateAvailableAndroidSDKCombo with the SDK entities found at the Android SDK
	 * path; its selection drives defaultAndroidScreenCombo and is saved as the version string in
	 * performOk.
	 */
	private ComboViewer defaultAndroidSDKCombo;
	/**
	 * Holds the skin names of the selected Android SDK; rebuilt by
	 * updateAvailableAndroidScreenTypes each time the SDK selection changes.
	 */
	private ComboViewer defaultAndroidScreenCombo;

	private TitaniumSDKDirectoryFieldEditor titaniumSDKRoot;
	/**
	 * Read-only display of the detected iOS SDK location; set only from asyncExec runnables,
	 * because detection may finish off the UI thread.
	 */
	private Text iOSSDKText;
	private AndroidSDKFieldEditor androidSDKFieldEditor;
	private AndroidNDKFieldEditor androidNDKFieldEditor;
	private BlackBerryNDKFieldEditor blackBerryNDKFieldEditor;
	private BlackBerryKeysFieldEditor blackBerryKeysFieldEditor;
	private BlackBerrySimulatorIpFieldEditor blackBerrySimulatorIpFieldEditor;
	/**
	 * Plain text box outside the field editor mechanism: initialize loads it from secure
	 * preferences and performOk writes it back there.
	 */
	private Text blackBerryDevicePassword;
	/**
	 * Created inside BlackBerrySimulatorIpFieldEditor.doFillIntoGrid, which runs while that editor
	 * is constructed, so it exists once createBlackBerryGroup has run.
	 */
	private Button blackBerryConfigBt;

	private Label iOSSDKLabel;
	private Label defaultAndroidSDKLabel;
	private Label defaultAndroidScreenLabel;
	private Button iOSDashboardButton;
	private Button iOSRefreshButton;
	private Button androidDashboardButton;
	private Label defaultMobileWebBrowserLabel;
	private Label defaultMobileWebPreviewLabel;

	private BrowserSettingComposite defaultMobileWebBrowserComposite;
	private PreviewSettingComposite defaultMobileWebPreviewComposite;

	/**
	 * Shows the statuses gathered in the shared StatusCollector; stays null until
	 * createErrorIndicator runs, which is why setDetectedIOSSDK checks it first.
	 */
	private GroupErrorIndicator errorIndicator;

	/**
	 * Cache for computeSize: filled on the first call, then returned for every later call.
	 */
	private Point size;

	/**
	 * TitaniumPreferencePage
	 */
	public TitaniumPreferencePage()
	{
		// GRID style makes the JFace base class lay out field editors on a grid and adjust their
		// column spans to it.
		super(FieldEditorPreferencePage.GRID);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#initialize()
	 */
	@Override
	protected void initialize()
	{
		// The base class loads each field editor from the store. JFace calls initialize after
		// createFieldEditors, so blackBerryDevicePassword already exists here.
		super.initialize();
		// load BlackBerry device password
		try
		{
			// Reads from the same secure node and key that performOk writes. A missing entry gives
			// the empty string; any storage failure is logged, and the box stays empty so the page
			// still opens.
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault().node(
					"com/solroro/titanium/blackberry"); //$NON-NLS-1$
			blackBerryDevicePassword.setText(prefs.get("BLACKBERRY_DEVICE_PASSWORD", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "Failed to load BlackBerry device password", e); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors()
	{
		// Order matters. The error indicator needs the editors made by the two group methods, and
		// adjustWidths reads controls from every group, so it runs last.
		createGeneralOptions();
		createMobileOptions();
		createErrorIndicator();

		adjustWidths();
	}

	protected void createGeneralOptions()
	{
		// Three columns hold the editor's label, path text and change button.
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_general_group_label);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		titaniumSDKRoot = new TitaniumSDKDirectoryFieldEditor(
				"TITANIUM_SDK_PATH", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_titanium_sdk_directory_label),
				group);
		// Binds the editor to this page so its messages and validity are reported here.
		titaniumSDKRoot.setPage(this);
		addField(titaniumSDKRoot);
	}

	/**
	 * Each group is built even where it is hidden. Hiding sets exclude on the parent's GridData so
	 * the layout gives it no space, and setVisible so it is not drawn; both are needed.
	 */
	protected void createMobileOptions()
	{
		// iOS options
		Composite group = createIOSGroup();
		// Hide if we're not on Mac OS X
		boolean isMac = PlatformUtil.isMac();
		((GridData) group.getParent().getLayoutData()).exclude = !isMac;
		group.getParent().setVisible(isMac);

		// Android options
		createAndroidGroup();

		// BlackBerry options
		group = createBlackBerryGroup();
		// Hide if neither Mac nor Windows
		boolean isWindows = PlatformUtil.isWindows();
		((GridData) group.getParent().getLayoutData()).exclude = !isMac && !isWindows;
		group.getParent().setVisible(isMac || isWindows);

		// Mobile web options
		createMobileWebGroup();
	}

	/**
	 * Sits under the groups in the field editor parent and spans its two columns. One
	 * StatusCollector is shared by the indicator and every path editor, so a failure in any of
	 * them shows in one place; the simulator IP editor also reports to it from doCheckState.
	 */
	private void createErrorIndicator()
	{
		Composite fieldEditorParent = getFieldEditorParent();
		Composite parent = new Composite(fieldEditorParent, SWT.NONE);
		parent.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		parent.setLayoutData(GridDataFactory.fillDefaults().span(2, 0).grab(true, false).create());
		StatusCollector statusCollector = new StatusCollector();
		errorIndicator = new GroupErrorIndicator(this, statusCollector);
		errorIndicator.create(parent, parent.getParent(), SWT.NONE, Messages.TitaniumPreferencePage_errorsIndicatorText, 1);

		titaniumSDKRoot.setStatusCollection(statusCollector);
		androidSDKFieldEditor.setStatusCollection(statusCollector);
		androidNDKFieldEditor.setStatusCollection(statusCollector);
		if (blackBerryNDKFieldEditor != null)
		{
			blackBerryNDKFieldEditor.setStatusCollection(statusCollector);
			blackBerryKeysFieldEditor.setStatusCollection(statusCollector);
			blackBerrySimulatorIpFieldEditor.setStatusCollection(statusCollector);
		}
	}

	/**
	 * Four columns: label, read-only SDK text, dashboard button, refresh button. The second row
	 * has an empty filler cell, then a wrapping link spanning the other three columns.
	 */
	private Composite createIOSGroup()
	{
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_group_iOS_label);
		group.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// label
		iOSSDKLabel = new Label(group, SWT.NONE);
		iOSSDKLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_iOS_SDK_Dir));
		iOSSDKLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		// SDK path text
		iOSSDKText = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		iOSSDKText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		// initial value
		if (PlatformUtil.isMac())
		{
			// Detection runs in a background job so building the page does not wait on it; on
			// other platforms the text stays empty and the group is hidden.
			setDetectedIOSSDKJob();
		}

		// mimic Eclipse-style disabled text, gray and read-only
		iOSSDKText.setEditable(false);
		iOSSDKText.setForeground(UIUtils.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

		// go to dashboard
		iOSDashboardButton = new Button(group, SWT.PUSH);
		iOSDashboardButton.setText(Messages.TitaniumPreferencePage_go_to_dashboard_label);
		iOSDashboardButton.setToolTipText(Messages.TitaniumPreferencePage_go_to_dashboard_tooltip);
		iOSDashboardButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		iOSDashboardButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					DashboardUtil.openDashboardWithSuffix(true, CONFIGURE_IOS);
				}
				catch (Exception e1)
				{
					IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e1);
				}
			}
		});

		// refresh button
		iOSRefreshButton = new Button(group, SWT.PUSH);
		iOSRefreshButton.setText(Messages.TitaniumPreferencePage_refresh);
		iOSRefreshButton.setToolTipText(Messages.TitaniumPreferencePage_refreshIOSTooltip);
		iOSRefreshButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
		iOSRefreshButton.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Asks the SDK manager to re-scan iOS SDKs before the text is recomputed; this
				// handler runs on the UI thread, so the display update is still posted through
				// asyncExec.
				TitaniumCorePlugin.getDefault().getSDKManager().update(IOSSDKLocator.class);
				setDetectedIOSSDK();
			}
		});
		// Filler for the first column, so the link below lines up under the text and the two
		// buttons.
		new Label(group, SWT.NONE);

		// xcode select link
		Link xcodeLink = new Link(group, SWT.WRAP);
		xcodeLink.setText(StringUtil.concat(Messages.TitaniumPreferencePage_Xcode_select_desc,
				Messages.TitaniumPreferencePage_More_details_link));
		xcodeLink.setToolTipText(Messages.TitaniumPreferencePage_Xcode_select_desc);

		// The hint is the preferred widths of the text and both buttons plus two spacings, so the
		// wrapping link is as wide as the row above it rather than as wide as its whole text.
		int width = iOSSDKText.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
				+ iOSDashboardButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
				+ iOSRefreshButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x
				+ LayoutConstants.getSpacing().x * 2;
		xcodeLink.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(width, SWT.DEFAULT).span(3, 1).create());
		xcodeLink.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				WorkbenchBrowserUtil.launchExternalBrowser(XCODE_SELECT_URL);
			}

		});

		return group;
	}

	/**
	 * Runs setDetectedIOSSDK as a system job (not shown in the progress view), started after a 10
	 * ms delay.
	 */
	private void setDetectedIOSSDKJob()
	{
		Job job = new Job(Messages.TitaniumPreferencePage_iosInfoJob)
		{

			@Override
			public IStatus run(IProgressMonitor monitor)
			{
				setDetectedIOSSDK();
				return Status.OK_STATUS;
			}
		};

		job.setSystem(true);
		job.schedule(10);
	}

	/**
	 * setDetectedIOSSDK
	 */
	protected void setDetectedIOSSDK()
	{
		// The result string starts as the unavailable message and changes only when an SDK is
		// found. Example: for "/A/Platforms/iPhoneSimulator.platform/B/C" the last segment is
		// dropped, giving ".../B"; IOS_SDK_SEGMENT starts at index 2, so "/A" is shown. Because
		// the test is index > 0, a string that starts with the segment is kept whole.
		SDKEntity sdkEntity = IOSSDKLocator.getInstance().getLatestVersion();
		String sdkString = Messages.TitaniumPreferencePage_SDK_Unavailable;
		if (sdkEntity != null)
		{
			// tweak output when including Platforms/iPhoneSimulator.platform
			sdkString = sdkEntity.getPath().removeLastSegments(1).toOSString();
			int index = sdkString.indexOf(IOS_SDK_SEGMENT);
			if (index > 0)
			{
				sdkString = sdkString.substring(0, index);
			}
		}
		// Copied to a final local so the runnable below can capture it.
		final String sdk = sdkString;
		UIUtils.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				// The runnable may run after the page has closed; writing to a disposed widget
				// would throw, so it stops here.
				if (iOSSDKText.isDisposed())
				{
					return;
				}
				iOSSDKText.setText(sdk);
				iOSSDKText.setToolTipText(sdk);

				IStatus status = IOSSDKLocator.getInstance().getInitializationStatus();
				if (!status.isOK())
				{
					// A non-OK locator status replaces the page message, as an error when the
					// severity is ERROR and as a warning for any other severity.
					setMessage(status.getMessage(), status.getSeverity() == IStatus.ERROR ? ERROR : WARNING);
				}
				else
				{
					// Passing null goes through the setErrorMessage override, which puts back the
					// first error held by a field editor, if any, instead of clearing everything.
					setErrorMessage(null);
					setMessage(null);
					if (errorIndicator != null)
					{
						errorIndicator.updateIndicator();
					}
				}
			}
		});
	}

	/**
	 * Three columns: an editor's label, path and button; then the SDK label, SDK combo and
	 * dashboard button; then the screen label, screen combo and an empty filler label.
	 */
	private Composite createAndroidGroup()
	{
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_group_android_label);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Validating this editor's path calls updateAvailableAndroidSDKCombo, which is how the
		// default-SDK combo gets filled.
		androidSDKFieldEditor = new AndroidSDKFieldEditor(
				"ANDROID_SDK_PATH", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_android_sdk_label),
				group);
		addField(androidSDKFieldEditor);

		androidNDKFieldEditor = new AndroidNDKFieldEditor(
				"ANDROID_NDK_PATH", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_android_ndk_label),
				group);
		addField(androidNDKFieldEditor);

		// Combo that lists available Android SDKs
		defaultAndroidSDKLabel = new Label(group, SWT.NONE);
		defaultAndroidSDKLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_default_android_sdk_label));
		defaultAndroidSDKLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		defaultAndroidSDKCombo = new ComboViewer(group, SWT.READ_ONLY | SWT.DROP_DOWN);
		defaultAndroidSDKCombo.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		defaultAndroidSDKCombo.setContentProvider(ArrayContentProvider.getInstance());
		// Each SDK selection change rebuilds the screen choices; setInput and setSelection in
		// updateAvailableAndroidSDKCombo also lead here.
		defaultAndroidSDKCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateAvailableAndroidScreenTypes();
			}
		});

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
				catch (Exception e1)
				{
					IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e1);
				}
			}
		});

		defaultAndroidScreenLabel = new Label(group, SWT.NONE);
		defaultAndroidScreenLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_default_screen_label));
		defaultAndroidScreenLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		defaultAndroidScreenCombo = new ComboViewer(group, SWT.READ_ONLY | SWT.DROP_DOWN);
		defaultAndroidScreenCombo.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).hint(200, SWT.DEFAULT).create());
		defaultAndroidScreenCombo.setContentProvider(ArrayContentProvider.getInstance());
		defaultAndroidScreenCombo.setLabelProvider(new LabelProvider());

		// Empty third cell that completes the screen row.
		Label label = new Label(group, SWT.NONE);
		label.setLayoutData(GridDataFactory.swtDefaults().create());

		return group;
	}

	/**
	 * Two columns: label and input. The simulator IP editor adds a third control, a dashboard
	 * button, and keeps its text to one column.
	 */
	private Composite createBlackBerryGroup()
	{
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_group_blackberry_label);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		blackBerryNDKFieldEditor = new BlackBerryNDKFieldEditor(
				"BLACKBERRY_NDK_PATH", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberry_sdk_label),
				group);
		addField(blackBerryNDKFieldEditor);

		blackBerryKeysFieldEditor = new BlackBerryKeysFieldEditor(
				"BLACKBERRY_KEYS_PATH", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberry_keys_label),
				group);
		addField(blackBerryKeysFieldEditor);

		// BlackBerry simulator IP
		blackBerrySimulatorIpFieldEditor = new BlackBerrySimulatorIpFieldEditor(
				"BLACKBERRY_SIMULATOR_IP", //$NON-NLS-1$
				StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberrySimulatorIP),
				group);
		addField(blackBerrySimulatorIpFieldEditor);

		// BlackBerry device password
		Label label = new Label(group, SWT.NONE);
		label.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_blackberryDevicePassword));
		// SWT.PASSWORD masks the typed characters.
		blackBerryDevicePassword = new Text(group, SWT.PASSWORD | SWT.BORDER);
		blackBerryDevicePassword.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		// Filler cell after the password row.
		new Label(group, SWT.NONE);

		// check Java 6 installation info
		if (PlatformUtil.isMac() || PlatformUtil.isWindows())
		{
			// On OSX/Windows, check that Java 6 is installed
			if (!javaInfo.isJava6())
			{
				setMessage(Messages.TitaniumPreferencePage_bbNoJava6, WARNING);
			}
			// Check that the Java 6 installation is 32-bit
			else if (!javaInfo.is32bit())
			{
				setMessage(Messages.TitaniumPreferencePage_bbNo32Bit, WARNING);
			}
			// Check that Java 6 is at least update 14
			else if (javaInfo.getJavaUpdateVersion() < 14)
			{
				setMessage(Messages.TitaniumPreferencePage_bbWrongUpdateVersion, WARNING);
			}
			// Check that java.home is set
			else if (!javaInfo.isJavaHomeSet())
			{
				setMessage(Messages.TitaniumPreferencePage_bbMissingJavaHome, WARNING);
			}
		}

		return group;
	}

	/**
	 * Creates the Mobile Web group; its current values are loaded asynchronously.
	 */
	private Composite createMobileWebGroup()
	{
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_mobile_web_label);
		group.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Default web browser
		defaultMobileWebBrowserLabel = new Label(group, SWT.NONE);
		defaultMobileWebBrowserLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_web_browser_label));
		defaultMobileWebBrowserLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		defaultMobileWebBrowserComposite = new BrowserSettingComposite(group);
		defaultMobileWebBrowserComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// Default preview server
		defaultMobileWebPreviewLabel = new Label(group, SWT.NONE);
		defaultMobileWebPreviewLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_preview_server_label));
		defaultMobileWebPreviewLabel.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());

		defaultMobileWebPreviewComposite = new PreviewSettingComposite(group);
		defaultMobileWebPreviewComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		updateMobileWebGroupJob();

		return group;
	}

	private void updateMobileWebGroupJob()
	{
		// The browser composite stays disabled until the stored values are applied; the saved
		// state lets the UI job re-enable exactly what was enabled before.
		final ControlEnableState webBrowserCompositeState = ControlEnableState.disable(defaultMobileWebBrowserComposite);
		final Job loadingJob = new UIJob("Updating server components...") //$NON-NLS-1$
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				// If the page closed before the job ran, nothing is applied. The finally block
				// restores the enabled state even if setting a value throws.
				if (!defaultMobileWebBrowserComposite.isDisposed())
				{
					try
					{
						defaultMobileWebBrowserComposite.setGlobalBrowserSelected(MobilePreferenceUtil.getMobileWebBrowserUseGlobal());
						defaultMobileWebBrowserComposite.setSelectedBrowser(MobilePreferenceUtil.getMobileWebBrowserName());
						defaultMobileWebPreviewComposite.setSelectedServer(MobilePreferenceUtil.getMobileWebPreviewServer());
					}
					finally
					{
						webBrowserCompositeState.restore();
					}
				}
				return Status.OK_STATUS;
			}
		};
		loadingJob.setSystem(true);

		// Calls the preview-server getter once off the UI thread, so the slow first load happens
		// here. It then schedules the UI job, which reads the values again and applies them.
		// loadingJob is declared first so this job can schedule it.
		Job job = new Job("Loading mobile web servers...") //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				// Start loading
				MobilePreferenceUtil.getMobileWebPreviewServer();

				// Schedule UI update job
				loadingJob.schedule();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Builds two lists, row labels and the buttons or links beside them. Each list is passed to
	 * SWTUtils.resizeControlWidthInGrid, so the controls in one list are sized together across the
	 * separate groups.
	 */
	protected void adjustWidths()
	{
		// Titanium SDK
		List<Control> labels = new ArrayList<Control>();
		List<Control> actionControls = new ArrayList<Control>();
		labels.add(titaniumSDKRoot.getLabel());
		actionControls.add(titaniumSDKRoot.getChangeButton());

		// Android
		labels.add(androidSDKFieldEditor.getLabel());
		actionControls.add(androidSDKFieldEditor.getChangeButton());
		labels.add(androidNDKFieldEditor.getLabel());
		actionControls.add(androidNDKFieldEditor.getChangeButton());
		labels.add(defaultAndroidSDKLabel);
		actionControls.add(androidDashboardButton);
		labels.add(defaultAndroidScreenLabel);

		// iOS
		if (iOSSDKLabel != null)
		{
			labels.add(iOSSDKLabel);
			actionControls.add(iOSDashboardButton);
			actionControls.add(iOSRefreshButton);
		}

		// BlackBerry
		if (blackBerryKeysFieldEditor != null)
		{
			labels.add(blackBerryKeysFieldEditor.getLabel());
			actionControls.add(blackBerryKeysFieldEditor.getChangeButton());
		}
		if (blackBerryNDKFieldEditor != null)
		{
			labels.add(blackBerryNDKFieldEditor.getLabel());
			actionControls.add(blackBerryNDKFieldEditor.getChangeButton());
		}
		if (blackBerryConfigBt != null)
		{
			actionControls.add(blackBerryConfigBt);
		}

		// Mobile Web
		labels.add(defaultMobileWebBrowserLabel);
		labels.add(defaultMobileWebPreviewLabel);
		actionControls.add(defaultMobileWebBrowserComposite.getManageLink());
		actionControls.add(defaultMobileWebPreviewComposite.getEditButton());
		actionControls.add(defaultMobileWebPreviewComposite.getNewButton());

		SWTUtils.resizeControlWidthInGrid(labels);
		SWTUtils.resizeControlWidthInGrid(actionControls);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#doGetPreferenceStore()
	 */
	@Override
	protected IPreferenceStore doGetPreferenceStore()
	{
		// Every DEFAULT_* key and field editor key on this page is stored under this qualifier in
		// instance scope. PreferencePage calls this once, when the store is first needed, and
		// keeps the result.
		return new ScopedPreferenceStore(EclipseUtil.instanceScope(), "com.solroro.titanium.mobile"); //$NON-NLS-1$
	}

	/**
	 * updateAvailableAndroidSDKCombo
	 */
	private boolean updateAvailableAndroidSDKCombo(final IPath sdkPath)
	{
		SDKManager sdkManager = getSDKManager();
		try
		{
			final AndroidSDKLocator sdkLocator = (AndroidSDKLocator) sdkManager.getSDKLocator(
					AndroidSDKLocator.class, sdkPath);

			// get Android SDKs
			final List<SDKEntity> available = sdkLocator.getAvailable();

			// get user's default Android SDK
			SDKEntity entity = null;
			// An empty list leaves entity null; the combo can then receive the empty list and no
			// selection.
			if (!available.isEmpty())
			{
				// First choice is the version string saved by performOk. When nothing matches it,
				// the API level becomes the target instead: ANDROID_DEFAULT_API_LEVEL, or the
				// level the latest Titanium SDK requires when that is not empty.
				entity = sdkLocator.findVersion(getPreferenceStore().getString("DEFAULT_ANDROID_SDK")); //$NON-NLS-1$
				if (entity == null)
				{
					// pick the default Android API level for the latest Titanium SDK,
					// which might require a different API level
					SDKEntity latestTitaniumMobileSDK = TitaniumMobileSDKLocator.getInstance().getLatestVersion();
					String defaultAPILevel = ANDROID_DEFAULT_API_LEVEL;
					if (latestTitaniumMobileSDK != null)
					{
						String requiredAPIVersion = AndroidSDKTools.getRequiredAndroidAPILevel(latestTitaniumMobileSDK);
						if (!StringUtil.isEmpty(requiredAPIVersion))
						{
							// use the requested API level instead of the default one
							defaultAPILevel = requiredAPIVersion;
						}
					}
					// The first entry at the target level is kept, but an entry whose version
					// string contains the checked word wins and ends the loop. Example: [A level
					// 8, B level 8 with the word] picks A, then replaces it with B. An entry with
					// the word that appears first wins at once.
					for (SDKEntity sdkEntity : available)
					{
						if (defaultAPILevel.equals(((AndroidSDKEntity) sdkEntity).getAPILevel()))
						{
							if (entity == null)
							{
								entity = sdkEntity;
							}
							if (sdkEntity.getVersion().contains("Google")) //$NON-NLS-1$
							{
								// prefer Google over OHA if API levels are the same
								entity = sdkEntity;
								break;
							}
						}
					}
				}
				if (entity == null)
				{
					// pick first one in list if previous choices failed
					entity = available.get(0);
				}
			}
			// Final copy so the runnable can capture it.
			final SDKEntity selectedEntity = entity;

			UIUtils.getDisplay().asyncExec(new Runnable()
			{

				public void run()
				{
					if (defaultAndroidSDKCombo.getCombo().isDisposed())
					{
						return;
					}
					// Puts the content provider back if it is missing before any input is set,
					// since a viewer cannot take input without one.
					if (defaultAndroidSDKCombo.getContentProvider() == null)
					{
						defaultAndroidSDKCombo.setContentProvider(ArrayContentProvider.getInstance());
					}
					// only reset the input when the available SDKs differ from the current ones
					@SuppressWarnings("unchecked")
					List<SDKEntity> currentInput = (List<SDKEntity>) defaultAndroidSDKCombo.getInput();
					// The input is replaced, and the chosen entity selected, only when the current
					// input is empty or the intersection with the new list has a different size
					// from the current input. Otherwise the user's current selection is kept.
					if (CollectionsUtil.isEmpty(currentInput)
							|| CollectionsUtil.intersect(currentInput, available).size() != currentInput.size())
					{
						defaultAndroidSDKCombo.setInput(available);
						if (selectedEntity != null)
						{
							defaultAndroidSDKCombo.setSelection(new StructuredSelection(selectedEntity));
						}
					}
					// Passes the locator status to the editor on the UI thread, after the combo is
					// updated.
					androidSDKFieldEditor.setStatus(sdkLocator.getInitializationStatus());
				}
			});

			IStatus initializationStatus = sdkLocator.getInitializationStatus();
			return (initializationStatus != null) && !initializationStatus.matches(IStatus.ERROR);
		}
		catch (Exception e)
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e);
		}
		return false;
	}

	/**
	 * updateAvailableAndroidScreenTypes
	 */
	private void updateAvailableAndroidScreenTypes()
	{
		// Reads the first selected SDK entity; anything that is not an AndroidSDKEntity, including
		// an empty selection, gives an empty skin list.
		SDKEntity sdkEntity = (SDKEntity) ((IStructuredSelection) defaultAndroidSDKCombo.getSelection())
				.getFirstElement();
		List<String> skins;
		if (sdkEntity instanceof AndroidSDKEntity)
		{
			skins = ((AndroidSDKEntity) sdkEntity).getSkins();
		}
		else
		{
			skins = Collections.emptyList();
		}
		ISelection previousSelection = defaultAndroidScreenCombo.getSelection();
		defaultAndroidScreenCombo.setInput(skins);
		// Keeps the previous skin if the new SDK still has it. Otherwise the stored screen type is
		// chosen, then the first skin. With no skins, the combo has no selection.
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
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#computeSize()
	 */
	@Override
	public Point computeSize()
	{
		// The first call adds 15 to the height the base class computes. Later calls return the
		// same Point object without recomputing.
		if (size == null)
		{
			size = super.computeSize();
			size.y += 15;
		}
		return size;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	@Override
	protected void performDefaults()
	{
		// Besides resetting the field editors, this clears both combos, selects the global
		// browser, unsets the preview server and blanks the password. Nothing is written until
		// performOk.
		super.performDefaults();
		defaultAndroidSDKCombo.setInput(Collections.EMPTY_LIST);
		defaultAndroidSDKCombo.refresh();
		defaultAndroidScreenCombo.setInput(Collections.EMPTY_LIST);
		defaultAndroidScreenCombo.refresh();

		defaultMobileWebBrowserComposite.setGlobalBrowserSelected(true);
		defaultMobileWebPreviewComposite.setSelectedServer(null);

		blackBerryDevicePassword.setText(""); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk()
	{
		// An empty selection stores an empty string, so updateAvailableAndroidSDKCombo later falls
		// back to choosing by API level.
		SDKEntity sdkEntity = (SDKEntity) ((IStructuredSelection) defaultAndroidSDKCombo.getSelection())
				.getFirstElement();
		if (sdkEntity != null)
		{
			getPreferenceStore().setValue("DEFAULT_ANDROID_SDK", sdkEntity.getVersion()); //$NON-NLS-1$
		}
		else
		{
			getPreferenceStore().setValue("DEFAULT_ANDROID_SDK", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String screenType = (String) ((IStructuredSelection) defaultAndroidScreenCombo.getSelection()).getFirstElement();
		getPreferenceStore().setValue("DEFAULT_ANDROID_SCREEN_TYPE", screenType == null ? "" : screenType); //$NON-NLS-1$ //$NON-NLS-2$

		// Mobile web settings are written through MobilePreferenceUtil, not this page's store.
		MobilePreferenceUtil.setMobileWebBrowserUseGlobal(defaultMobileWebBrowserComposite.isGlobalBrowserSelected());
		MobilePreferenceUtil.setMobileWebBrowserName(defaultMobileWebBrowserComposite.getSelectedBrowser());
		MobilePreferenceUtil.setMobileWebPreviewServer(defaultMobileWebPreviewComposite.getSelectedServer());

		// save BlackBerry device password
		try
		{
			// Stored encrypted (third argument true) and flushed at once. A failure is only
			// logged, and the rest of the OK processing still runs.
			ISecurePreferences prefs = SecurePreferencesFactory.getDefault().node(
					"com/solroro/titanium/blackberry"); //$NON-NLS-1$
			prefs.put("BLACKBERRY_DEVICE_PASSWORD", blackBerryDevicePassword.getText(), true); //$NON-NLS-1$
			prefs.flush();
		}
		catch (Exception e)
		{
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "Failed to save BlackBerry device password", e); //$NON-NLS-1$
		}
		// The base class then stores each field editor's value.
		return super.performOk();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#setErrorMessage(java.lang.String)
	 */
	@Override
	public void setErrorMessage(String newMessage)
	{
		// A non-null message is shown as given. Null is replaced by the first non-empty error held
		// by the Titanium SDK, Android SDK, BlackBerry NDK and BlackBerry keys editors, checked in
		// that order; the page is cleared only when none has one.
		if (newMessage == null)
		{
			if (titaniumSDKRoot.getErrorMessage() != null)
			{
				super.setErrorMessage(titaniumSDKRoot.getErrorMessage());
			}
			else if (androidSDKFieldEditor != null && !StringUtil.isEmpty(androidSDKFieldEditor.getErrorMessage()))
			{
				super.setErrorMessage(androidSDKFieldEditor.getErrorMessage());
			}
			else if (blackBerryNDKFieldEditor != null
					&& !StringUtil.isEmpty(blackBerryNDKFieldEditor.getErrorMessage()))
			{
				super.setErrorMessage(blackBerryNDKFieldEditor.getErrorMessage());
			}
			else if (blackBerryKeysFieldEditor != null
					&& !StringUtil.isEmpty(blackBerryKeysFieldEditor.getErrorMessage()))
			{
				super.setErrorMessage(blackBerryKeysFieldEditor.getErrorMessage());
			}
			else
			{
				super.setErrorMessage(null);
			}
		}
		else
		{
			super.setErrorMessage(newMessage);
		}
	}

	/**
	 * Single access point to the SDK manager, used by the Android and BlackBerry validators.
	 */
	protected SDKManager getSDKManager()
	{
		return TitaniumCorePlugin.getDefault().getSDKManager();
	}

	/**
	 * An Android mobile SDK field editor.
	 */
	private class AndroidSDKFieldEditor extends AsyncMobileSDKFieldEditor
	{

		/**
		 * AndroidSDKFieldEditor
		 * 
		 * @param name
		 * @param labelText
		 * @param parent
		 */
		public AndroidSDKFieldEditor(String name, String labelText, Composite parent)
		{
			super(Messages.TitaniumPreferencePage_androidSDK, name, labelText, parent);
		}

		/**
		 * AndroidSDKFieldEditor
		 * 
		 * @param name
		 * @param labelText
		 * @param parent
		 * @param statusCollector
		 */
		public AndroidSDKFieldEditor(String name, String labelText, Composite parent, StatusCollector statusCollector)
		{
			super(Messages.TitaniumPreferencePage_androidSDK, name, labelText, parent, statusCollector);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.solroro.titanium.ui.preferences.AsyncMobileSDKFieldEditor#isValid(org.eclipse.core.runtime.IPath)
		 */
		@Override
		protected boolean isValid(IPath sdkPath)
		{
			// Validity depends on the Android locator's initialization status at this path; the
			// call also refreshes the default-SDK combo as a side effect.
			return updateAvailableAndroidSDKCombo(sdkPath);
		}
	}

	/**
	 * An Android NDK field editor.
	 */
	private class AndroidNDKFieldEditor extends AsyncMobileSDKFieldEditor
	{
		/**
		 * Names that must all exist directly under the chosen NDK directory for isValid to pass.
		 */
		private final List<String> NDK_FILES = CollectionsUtil.newList("ndk-build", "ndk-gdb", "build", "prebuilt", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"platforms"); //$NON-NLS-1$

		/**
		 * AndroidNDKFieldEditor
		 * 
		 * @param name
		 * @param labelText
		 * @param parent
		 */
		public AndroidNDKFieldEditor(String name, String labelText, Composite parent)
		{
			super(Messages.TitaniumPreferencePage_androidNDK, name, labelText, parent);
		}

		@Override
		protected boolean isValid(IPath path)
		{
			// Stops at the first missing name and reports it. Example: a directory with ndk-build,
			// ndk-gdb and build but no prebuilt fails on prebuilt, and platforms is never checked.
			for (String fileName : NDK_FILES)
			{
				File file = path.append(fileName).toFile();
				if (!file.exists())
				{
					setStatus(IStatus.ERROR,
							MessageFormat.format(Messages.TitaniumPreferencePage_ndkContentError,
									TitaniumConstants.ANDROID_NAME, fileName));
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * A BlackBerry NDK field editor.
	 */
	private class BlackBerryNDKFieldEditor extends AsyncMobileSDKFieldEditor
	{

		/**
		 * BlackBerryNDKFieldEditor
		 * 
		 * @param name
		 * @param labelText
		 * @param parent
		 */
		public BlackBerryNDKFieldEditor(String name, String labelText, Composite parent)
		{
			super(Messages.TitaniumPreferencePage_blackberrySDK, name, labelText, parent);
		}

		@Override
		protected boolean isValid(IPath path)
		{
			// Both ERROR and WARNING from the locator count as invalid, and that status is shown
			// on the editor. Any exception becomes an ERROR status carrying its message.
			try
			{
				SDKManager sdkManager = getSDKManager();
				BlackBerrySDKLocator sdkLocator = (BlackBerrySDKLocator) sdkManager.getSDKLocator(
						BlackBerrySDKLocator.class, path);

				IStatus loadingStatus = sdkLocator.getInitializationStatus();
				if (loadingStatus.getSeverity() == IStatus.ERROR || loadingStatus.getSeverity() == IStatus.WARNING)
				{
					setStatus(loadingStatus);
					return false;
				}
			}
			catch (Exception e)
			{
				IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), e);
				setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.ui.ide", e.getMessage(), e)); //$NON-NLS-1$
				return false;
			}
			return true;
		}
	}

	/**
	 * String editor for the simulator address. It adds a dashboard button on its row and reports
	 * validation through the shared StatusCollector.
	 */
	private class BlackBerrySimulatorIpFieldEditor extends StringFieldEditor
	{
		private StatusCollector statusCollector;

		BlackBerrySimulatorIpFieldEditor(String key, String label, Composite group)
		{
			// Clears the editor's own error text; problems are reported through the
			// StatusCollector instead.
			super(key, label, group);
			// Always clear the error message since we do our own validation and report errors.
			setErrorMessage(null);
		}

		/**
		 * Must be called before doCheckState runs, since that method uses the collector without a
		 * null check; createErrorIndicator does this.
		 */
		void setStatusCollection(StatusCollector statusCollector)
		{
			this.statusCollector = statusCollector;
		}

		@Override
		public int getNumberOfControls()
		{
			// Counts the extra button, so the page reserves a cell for it.
			return super.getNumberOfControls() + 1;
		}

		@Override
		protected void doFillIntoGrid(Composite parent, int numColumns)
		{
			// The base class places the label and text first; the text is then cut to one column
			// so the button added below fits in the same row.
			super.doFillIntoGrid(parent, numColumns);

			// Make the text widget take up less room
			GridData gd = (GridData) getTextControl().getLayoutData();
			gd.horizontalSpan = 1;
			gd.grabExcessHorizontalSpace = false;

			// Put a button on the right
			blackBerryConfigBt = new Button(parent, SWT.PUSH);
			blackBerryConfigBt.setText(Messages.TitaniumPreferencePage_go_to_dashboard_label);
			blackBerryConfigBt.setToolTipText(Messages.TitaniumPreferencePage_go_to_dashboard_tooltip);
			blackBerryConfigBt.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).create());
			blackBerryConfigBt.addSelectionListener(new SelectionAdapter()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						DashboardUtil.openDashboardWithSuffix(true, CONFIGURE_BLACKBERRY);
					}
					catch (Exception ex)
					{
						IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), ex);
					}
				}
			});

		}

		/**
		 * The base version would widen the text span again when the page adjusts columns, pushing
		 * the button out of its cell.
		 */
		@Override
		protected void adjustForNumColumns(int numColumns)
		{
			// modify to do nothing
		}

		@Override
		protected boolean doCheckState()
		{
			String ip = getStringValue();
			if (StringUtil.isEmpty(ip) || SocketUtil.isValidIPv4(ip))
			{
				statusCollector.clearStatus(this);
				return true;
			}

			statusCollector.setStatus(new Status(IStatus.ERROR, "com.solroro.titanium.ui.ide", //$NON-NLS-1$
					Messages.TitaniumPreferencePage_blackberryInvalidSimulatorIP), this);
			return false;
		}
	}
}
