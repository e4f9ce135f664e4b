/*
 * Builds the iOS preference page. It has an SDK group that shows the detected SDK directory, with
 * dashboard, refresh, help-link and default-display controls. On Mac OS X it also shows sections
 * for signing certificates, provisioning profiles and device registration. SDK detection,
 * certificate loading and profile loading each run in a background job, and each job posts its
 * result to the UI thread through asyncExec, which checks first that the target widget still
 * exists. Each table has its own DefaultViewerComparator whose column and direction are changed by
 * columnSelected when a header is clicked. performOk stores the chosen display type, and
 * performDefaults resets the combo before handing off to the base page.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.Certificate;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.mobile.iphone.IOSConfigurationHelper;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.preferences.IOSDisplayType;
import com.solroro.titanium.mobile.preferences.MobileCorePreferenceInitializer;
import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.iphone.wizard.IOSConfigurationUIHelper;
import com.solroro.titanium.ui.dashboard.DashboardUtil;
import com.aptana.core.CoreStrings;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.preferences.AptanaPreferencePage;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Suppresses the base page's error indicator and SDK error message, and reports SDK detection
 * status through the page message area instead.
 */
public class IOSSDKPreferencePage extends BasePlatformFieldEditorPreferencePage {

	/**
	 * Fragment passed to the dashboard so that it opens on its iOS configuration view.
	 */
	private static final String CONFIGURE_IOS = "#!/configure/ios"; //$NON-NLS-1$
	private static final String XCODE_SELECT_URL = "http://go.vendor.example/Configuring+XCode+inside+Titanium+Studio"; //$NON-NLS-1$
	/**
	 * Everything from this segment onward is cut from the detected SDK path. For example, a path
	 * ending in "/Dev/Platforms/iPhoneSimulator.platform/Developer/SDKs/S.sdk/f" first loses its
	 * last segment and is then cut at index 4, which leaves "/Dev".
	 */
	private static final String IOS_SDK_SEGMENT = "/Platforms/iPhoneSimulator.platform"; //$NON-NLS-1$

	private Text iOSSDKText;
	private Label iOSSDKLabel;
	private Button iOSDashboardButton;
	private Button iOSRefreshButton;
	private Label displayOptionsLabel;
	private ComboViewer displayOptionsComboViewer;

	private TableViewer certificateTableViewer;
	/**
	 * Holds the list that is also the provisioning viewer's input, so profiles added by Browse
	 * appear after a refresh. It stays null until the first load posts its result, and while it is
	 * null Browse adds nothing.
	 */
	private List<ProvisioningProfile> profiles;
	private TableViewer provisionTableViewer;
	private Button refreshCert;

	@Override
	protected List<Control> getLabels() {
		// Includes only the labels already created, because both fields stay null until
		// createIOSGroup runs.
		List<Control> labels = new ArrayList<Control>();
		if (iOSSDKLabel != null) {
			labels.add(iOSSDKLabel);
		}
		if (displayOptionsLabel != null) {
			labels.add(displayOptionsLabel);
		}
		return labels;
	}

	@Override
	protected List<Control> getActionControls() {
		// The two SDK-group push buttons, in the order they were created.
		List<Control> actionControls = new ArrayList<Control>();
		actionControls.add(iOSDashboardButton);
		actionControls.add(iOSRefreshButton);
		return actionControls;
	}

	/**
	 * Left empty, so errorIndicator is null here unless the base class sets it, and
	 * setDetectedIOSSDK checks for that null.
	 */
	@Override
	protected void createErrorIndicator(StatusCollector statusCollector) {
		// don't set up an error indicator
	}

	@Override
	protected void createMobileOptions() {
		// The certificates section is built on every OS, because it shows its own notice when the
		// OS is not Mac OS X.
		Composite group = createIOSGroup();
		createCertificatesSection(getFieldEditorParent());

		// On non-Mac systems the iOS group's parent is both excluded from the grid and hidden, so
		// it takes no space and is not drawn.
		boolean isMac = PlatformUtil.isMac();
		((GridData) group.getParent().getLayoutData()).exclude = !isMac;
		// An excluded control keeps its place and is still drawn: hide it too.
		group.getParent().setVisible(isMac);
	}

	/**
	 * Left empty so the field editor parent's grid is not re-columned for field editors, since
	 * each group here sets its own column count.
	 */
	@Override
	protected void adjustGridLayout() {
	}

	private Composite createIOSGroup() {
		Composite group = AptanaPreferencePage.createGroup(getFieldEditorParent(),
				Messages.TitaniumPreferencePage_group_iOS_label);
		// The four columns hold label, text, dashboard button and refresh button. The second row
		// is a filler plus the link spanning three columns, and the third row is the display
		// label, the combo and a filler spanning two.
		group.setLayout(GridLayoutFactory.fillDefaults().numColumns(4).create());
		group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		iOSSDKLabel = new Label(group, SWT.NONE);
		iOSSDKLabel.setText(StringUtil.makeFormLabel(Messages.TitaniumPreferencePage_iOS_SDK_Dir));
		iOSSDKLabel.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).create());

		iOSSDKText = new Text(group, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		iOSSDKText.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
				.create());
		// Detection runs only on Mac and in a job, so opening the page is not held up. On other
		// systems the text stays empty.
		if (PlatformUtil.isMac()) {
			setDetectedIOSSDKJob();
		}
		iOSSDKText.setEditable(false);
		iOSSDKText.setForeground(UIUtils.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

		iOSDashboardButton = new Button(group, SWT.PUSH);
		iOSDashboardButton.setText(Messages.TitaniumPreferencePage_go_to_dashboard_label);
		iOSDashboardButton.setToolTipText(Messages.TitaniumPreferencePage_go_to_dashboard_tooltip);
		iOSDashboardButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		iOSDashboardButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					DashboardUtil.openDashboardWithSuffix(true, CONFIGURE_IOS);
				} catch (Exception e1) {
					IdeLog.logError(MobileUIPlugin.getDefault(), e1);
				}
			}
		});

		iOSRefreshButton = new Button(group, SWT.PUSH);
		iOSRefreshButton.setText(Messages.TitaniumPreferencePage_refresh);
		iOSRefreshButton.setToolTipText(Messages.TitaniumPreferencePage_refreshIOSTooltip);
		iOSRefreshButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).create());
		iOSRefreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The locator is first updated in the SDK manager and then reset so that it
				// detects again; only then is the SDK re-read. All of this runs on the UI thread.
				TitaniumCorePlugin.getDefault().getSDKManager().update(IOSSDKLocator.class);
				TitaniumCorePlugin.getDefault().getSDKManager().getInstance(IOSSDKLocator.class).reset();
				setDetectedIOSSDK();
			}
		});

		// Empty cell under the SDK label, so the link starts in the second column.
		new Label(group, SWT.NONE);

		Link xcodeLink = new Link(group, SWT.WRAP);
		xcodeLink.setText(StringUtil.concat(Messages.TitaniumPreferencePage_Xcode_select_desc,
				Messages.TitaniumPreferencePage_More_details_link));
		xcodeLink.setToolTipText(Messages.TitaniumPreferencePage_Xcode_select_desc);
		// The link's width hint is the preferred widths of the text and both buttons plus two
		// spacings. For example, 200 + 80 + 70 + 2 × 5 = 360 pixels, which keeps the wrapping link
		// as wide as the three columns it spans.
		int width = iOSSDKText.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + iOSDashboardButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + iOSRefreshButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 2 * LayoutConstants.getSpacing().x;
		xcodeLink.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(width, SWT.DEFAULT).span(3, 1).create());
		xcodeLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				WorkbenchBrowserUtil.launchExternalBrowser(XCODE_SELECT_URL);
			}
		});

		displayOptionsLabel = new Label(group, SWT.NONE);
		displayOptionsLabel.setText(StringUtil.makeFormLabel(Messages.IOSSDKPreferencePage_LBL_DefaultDisplay));
		displayOptionsComboViewer = new ComboViewer(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		displayOptionsComboViewer.setContentProvider(ArrayContentProvider.getInstance());
		displayOptionsComboViewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				if (element instanceof IOSDisplayType) {
					return ((IOSDisplayType) element).getName();
				}
				return super.getText(element);
			}
		});
		// The combo offers every enum value, and its first selection is the stored preference.
		displayOptionsComboViewer.setInput(IOSDisplayType.values());
		displayOptionsComboViewer.setSelection(new StructuredSelection(MobilePreferenceUtil.getIOSDisplayType()));
		displayOptionsComboViewer.getControl().setLayoutData(
				GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Spans the last two columns to finish the four-column row.
		Label fillerLabel = new Label(group, SWT.NONE);
		fillerLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

		return group;
	}

	/**
	 * Runs detection in a system job, hidden from the progress UI, that starts after 10 ms.
	 */
	private void setDetectedIOSSDKJob() {
		Job job = new Job(Messages.TitaniumPreferencePage_iosInfoJob) {
			@Override
			public IStatus run(IProgressMonitor monitor) {
				setDetectedIOSSDK();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule(10L);
	}

	/**
	 * Builds the display string on the calling thread, which is a job thread at page creation or
	 * the UI thread on refresh, then posts the widget update. With no SDK it shows the
	 * "unavailable" message. A match at index 0 is treated like no match, so the path is left
	 * whole.
	 */
	protected void setDetectedIOSSDK() {
		SDKEntity sdkEntity = IOSSDKLocator.getInstance().getLatestVersion();
		String sdkString = Messages.TitaniumPreferencePage_SDK_Unavailable;

		if (sdkEntity != null) {
			sdkString = sdkEntity.getPath().removeLastSegments(1).toOSString();
			int index = sdkString.indexOf(IOS_SDK_SEGMENT);
			if (index > 0) {
				sdkString = sdkString.substring(0, index);
			}
		}

		final String sdk = sdkString;
		UIUtils.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The page may have been closed before this runnable runs.
				if (iOSSDKText == null || iOSSDKText.isDisposed()) {
					return;
				}
				iOSSDKText.setText(sdk);
				iOSSDKText.setToolTipText(sdk);

				IStatus status = IOSSDKLocator.getInstance().getInitializationStatus();
				// A non-OK status becomes the page message. ERROR severity maps to ERROR, and any
				// other severity, such as warning, info or cancel, maps to WARNING.
				if (!status.isOK()) {
					setMessage(status.getMessage(), (status.getSeverity() == IStatus.ERROR) ? ERROR : WARNING);
				} else {
					// An OK status clears any message left by an earlier detection and refreshes
					// the indicator if one exists.
					setErrorMessage(null);
					setMessage(null);
					if (errorIndicator != null) {
						errorIndicator.updateIndicator();
					}
				}
			}
		});
	}

	@Override
	public boolean performOk() {
		// The combo is null if the SDK group was never built. An empty selection gives null, which
		// fails the instanceof test, so the stored preference stays unchanged.
		if (displayOptionsComboViewer != null) {
			Object element = ((IStructuredSelection) displayOptionsComboViewer.getSelection()).getFirstElement();
			if (element instanceof IOSDisplayType) {
				MobilePreferenceUtil.setIOSDisplayType((IOSDisplayType) element);
			}
		}
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Only the combo selection is reset here; the preference itself is written later by
		// performOk.
		if (displayOptionsComboViewer != null) {
			displayOptionsComboViewer.setSelection(new StructuredSelection(
					MobileCorePreferenceInitializer.DEFAULT_IOS_DISPLAY));
		}
		super.performDefaults();
	}

	/**
	 * Returning null means the base page shows no SDK error text for this page.
	 */
	@Override
	protected String getSDKErrorMessage() {
		return null;
	}

	/**
	 * On Mac OS X this builds three groups, for certificates, provisioning profiles and devices,
	 * inside a one-column composite. On any other OS it adds only a notice label. The composite is
	 * returned in both cases.
	 */
	protected Control createCertificatesSection(Composite parent) {
		Composite parentComposite = new Composite(parent, SWT.NONE);
		parentComposite.setLayout(GridLayoutFactory.fillDefaults().create());

		if (Platform.OS_MACOSX.equals(Platform.getOS())) {
			Group certGroup = new Group(parentComposite, SWT.NONE);
			certGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
			certGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			certGroup.setText(Messages.IOS_Platform_Preference_Cert_Label);

			Label label = new Label(certGroup, SWT.WRAP);
			label.setText(Messages.IOS_Platform_Preference_WWDR_Label);
			label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
					.hint(400, SWT.DEFAULT).create());
			Button certButton = createButton(certGroup,
					StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Get_Certificate_Label));
			certButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					WorkbenchBrowserUtil.launchExternalBrowser("http://go.vendor.example/Apple+WWDR+Certificate+URL"); //$NON-NLS-1$
				}
			});

			label = new Label(certGroup, SWT.HORIZONTAL | SWT.SEPARATOR);
			label.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

			Label certLabel = new Label(certGroup, SWT.WRAP);
			certLabel.setText(Messages.IOS_Platform_Preference_Cert_Available_Label);
			certLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
					.span(2, 1).hint(400, SWT.DEFAULT).create());

			// Uses single selection, and row order comes only from the comparator set below.
			certificateTableViewer = new TableViewer(certGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER
					| SWT.V_SCROLL | SWT.H_SCROLL);
			Table table = certificateTableViewer.getTable();
			table.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 200).create());
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			certificateTableViewer.setContentProvider(ArrayContentProvider.getInstance());
			certificateTableViewer.setLabelProvider(new CertificateTableLabelProvider());
			// Column 1 sorts by type and any other column sorts by name. The comparison ignores
			// case and its result is negated when descending. Elements that are not Certificates
			// fall back to ViewerComparator's default order.
			certificateTableViewer.setComparator(new DefaultViewerComparator() {

				public int compare(Viewer viewer, Object e1, Object e2) {
					if (e1 instanceof Certificate && e2 instanceof Certificate) {
						Certificate cert1 = (Certificate) e1;
						Certificate cert2 = (Certificate) e2;
						String text1;
						String text2;

						switch (getSortedColumn()) {
						case 1:
							text1 = cert1.getType();
							text2 = cert2.getType();
							break;

						case 0:
						default:
							text1 = cert1.getName();
							text2 = cert2.getName();
							break;
						}

						return StringUtil.compareCaseInsensitive(text1, text2) * (isAscending() ? 1 : -1);
					}

					return super.compare(viewer, e1, e2);
				}

			});

			// Columns and the initial sort indicator are created before loading, so the
			// placeholder row already has columns to show in.
			createCertificateTableColumns();

			// Shows a placeholder row until the job posts the real certificates.
			reloadCertificateTable();

			// This button column sits to the right of the table in the group's second column.
			Composite buttonComp = new Composite(certGroup, SWT.NONE);
			buttonComp.setLayout(GridLayoutFactory.fillDefaults().spacing(SWT.DEFAULT, 2).create());
			buttonComp.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

			refreshCert = createButton(buttonComp, CoreStrings.REFRESH);
			refreshCert.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					reloadCertificateTable();
				}
			});

			Button newCert = createButton(buttonComp,
					StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Get_New_Label));
			newCert.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					WorkbenchBrowserUtil.launchExternalBrowser("http://go.vendor.example/Apple+Certificate+URL"); //$NON-NLS-1$
				}
			});

			// provisioning table
			Group provGroup = new Group(parentComposite, SWT.NONE);
			provGroup.setLayout(GridLayoutFactory.swtDefaults().create());
			provGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			provGroup.setText(Messages.IOS_Platform_Preference_Prov_Table_Label);
			Label provisionLabel = new Label(provGroup, SWT.WRAP);
			provisionLabel.setText(Messages.IOS_Platform_Preference_Prov_Table_Available_Label);
			provisionLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
					.hint(400, SWT.DEFAULT).create());

			Composite provisionComp = new Composite(provGroup, SWT.NONE);
			provisionComp.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
			provisionComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

			provisionTableViewer = new TableViewer(provisionComp, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER
					| SWT.V_SCROLL | SWT.H_SCROLL);
			Table provisionTable = provisionTableViewer.getTable();
			provisionTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 200)
					.create());
			provisionTable.setHeaderVisible(true);
			provisionTable.setLinesVisible(true);
			provisionTableViewer.setContentProvider(ArrayContentProvider.getInstance());
			// Casts every element without checking, so the input must hold only
			// ProvisioningProfiles. Column 3 shows the type's value, or an empty string when the
			// type is null, as it is in the loading placeholder.
			provisionTableViewer.setLabelProvider(new ITableLabelProvider() {

				@Override
				public void removeListener(ILabelProviderListener listener) {
				}

				@Override
				public boolean isLabelProperty(Object element, String property) {
					return false;
				}

				@Override
				public void dispose() {
				}

				@Override
				public void addListener(ILabelProviderListener listener) {
				}

				@Override
				public String getColumnText(Object element, int columnIndex) {
					ProvisioningProfile profile = ((ProvisioningProfile) element);

					String text = StringUtil.EMPTY;
					switch (columnIndex) {
					case 0:
						text = profile.getName();
						break;

					case 1:
						text = profile.getUUID();
						break;

					case 2:
						text = profile.getAppid();
						break;

					case 3:
						text = (profile.getType() != null) ? profile.getType().value() : StringUtil.EMPTY;
						break;

					default:
						break;
					}
					return text;
				}

				@Override
				public Image getColumnImage(Object element, int columnIndex) {
					return null;
				}

			});
			// Uses the same scheme as the certificate comparator: columns 1, 2 and 3 compare UUID,
			// app id and type value (empty for a null type), and other columns compare name.
			provisionTableViewer.setComparator(new DefaultViewerComparator() {

				public int compare(Viewer viewer, Object e1, Object e2) {
					if (e1 instanceof ProvisioningProfile && e2 instanceof ProvisioningProfile) {
						ProvisioningProfile profile1 = ((ProvisioningProfile) e1);
						ProvisioningProfile profile2 = ((ProvisioningProfile) e2);
						String text1;
						String text2;

						switch (getSortedColumn()) {
						case 1:
							text1 = profile1.getUUID();
							text2 = profile2.getUUID();
							break;

						case 2:
							text1 = profile1.getAppid();
							text2 = profile2.getAppid();
							break;

						case 3:
							text1 = (profile1.getType() != null) ? profile1.getType().value() : StringUtil.EMPTY;
							text2 = (profile2.getType() != null) ? profile2.getType().value() : StringUtil.EMPTY;
							break;

						case 0:
						default:
							text1 = profile1.getName();
							text2 = profile2.getName();
							break;
						}

						return StringUtil.compareCaseInsensitive(text1, text2) * (isAscending() ? 1 : -1);
					}

					return super.compare(viewer, e1, e2);
				}

			});
			TableColumn column1 = new TableColumn(provisionTable, SWT.NONE);
			column1.setWidth(150);
			column1.setText(Messages.IOS_Platform_Preference_Prov_Table_Name_Label);
			// A single listener is shared by all four headers, and columnSelected finds the
			// column's index by identity.
			SelectionAdapter selectionAdapter = new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					columnSelected((TableColumn) e.widget, provisionTableViewer);
				}

			};
			column1.addSelectionListener(selectionAdapter);
			TableColumn column2 = new TableColumn(provisionTable, SWT.NONE);
			column2.setWidth(100);
			column2.setText(Messages.IOS_Platform_Preference_Prov_Table_UUID_Label);
			column2.addSelectionListener(selectionAdapter);
			TableColumn column3 = new TableColumn(provisionTable, SWT.NONE);
			column3.setWidth(100);
			column3.setText(Messages.IOS_Platform_Preference_Prov_Table_APPID_Label);
			column3.addSelectionListener(selectionAdapter);
			TableColumn column4 = new TableColumn(provisionTable, SWT.NONE);
			column4.setWidth(100);
			column4.setText(Messages.IOS_Platform_Preference_Prov_Table_TYPE_Label);
			column4.addSelectionListener(selectionAdapter);
			// The initial indicator matches the comparator's defaults of column 0 and ascending.
			provisionTable.setSortColumn(column1);
			provisionTable.setSortDirection(SWT.UP);
			reloadProvTable();

			buttonComp = new Composite(provisionComp, SWT.NONE);
			buttonComp.setLayout(GridLayoutFactory.fillDefaults().spacing(SWT.DEFAULT, 2).create());
			buttonComp.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

			Button refreshProv = createButton(buttonComp, CoreStrings.REFRESH);
			refreshProv.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					reloadProvTable();
				}
			});

			Button uploadButton = createButton(buttonComp, StringUtil.ellipsify(CoreStrings.BROWSE));
			uploadButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A profile is added only once a load has finished, only when one was chosen,
					// and only when contains() finds it absent. A later reload replaces the list,
					// so the added profile stays only if the loader returns it again.
					ProvisioningProfile newProfile = IOSConfigurationUIHelper.browseProvisioningProfile();
					if (profiles != null && newProfile != null && !profiles.contains(newProfile)) {
						profiles.add(newProfile);
						provisionTableViewer.refresh();
					}
				}
			});

			Button newProv = createButton(buttonComp, StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Get_New_Label));
			newProv.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IOSConfigurationUIHelper.openCertURL();
				}
			});

			// device registration
			Group devicesGroup = new Group(parentComposite, SWT.NONE);
			devicesGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
			devicesGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			devicesGroup.setText(Messages.TitaniumIOSPlatformPreferencePage_Devices_Label);
			label = new Label(devicesGroup, SWT.NONE);
			label.setText(Messages.IOS_Platform_Preference_Register_Device_Label);
			label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
			Button registerButton = createButton(devicesGroup,
					StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Register_Device_Label));
			registerButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					WorkbenchBrowserUtil.launchExternalBrowser("http://go.vendor.example/Apple+Register+URL"); //$NON-NLS-1$
				}
			});

			// Gives all seven buttons of the three groups a common width in their grids.
			SWTUtils.resizeControlWidthInGrid(CollectionsUtil.addToList(new ArrayList<Button>(), certButton,
					refreshCert, newCert, refreshProv, uploadButton, newProv, registerButton));
		} else {
			// not mac put label and say we only support on mac
			Label provisionLabel = new Label(parentComposite, SWT.NONE);
			provisionLabel.setText(Messages.IOS_Platform_Preference_Disabled);
			provisionLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		}

		return parentComposite;
	}

	/**
	 * The name column is 250 pixels wide and the type column 150, and both headers share one
	 * listener that re-sorts through columnSelected. The indices 0 and 1 must match the comparator
	 * and CertificateTableLabelProvider.
	 */
	private void createCertificateTableColumns() {
		Table table = certificateTableViewer.getTable();

		TableColumn name = new TableColumn(table, SWT.LEFT);
		name.setWidth(250);
		name.setText(Messages.TitaniumIOSPlatformPreferencePage_Cert_Table_Name_Label);

		SelectionAdapter selectionAdapter = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				columnSelected((TableColumn) e.widget, certificateTableViewer);
			}

		};
		name.addSelectionListener(selectionAdapter);

		TableColumn type = new TableColumn(table, SWT.LEFT);
		type.setWidth(150);
		type.setText(Messages.TitaniumIOSPlatformPreferencePage_Cert_Table_Type_Label);
		type.addSelectionListener(selectionAdapter);

		table.setSortColumn(name);
		table.setSortDirection(SWT.UP);
	}

	/**
	 * Clicking the sorted column again reverses its direction, while clicking another column sorts
	 * by it in ascending order. For example, from column 0 ascending, a click on 0 gives
	 * descending, and then a click on 1 gives column 1 ascending. The viewer's comparator must be
	 * a DefaultViewerComparator, and a column not in the table changes nothing.
	 */
	protected void columnSelected(TableColumn column, TableViewer tableViewer) {
		Table table = tableViewer.getTable();
		TableColumn[] columns = table.getColumns();
		DefaultViewerComparator comparator = ((DefaultViewerComparator) tableViewer.getComparator());

		for (int i = 0; i < columns.length; i++) {
			if (columns[i] == column) {
				if (i == comparator.getSortedColumn()) {
					if (comparator.isAscending()) {
						table.setSortDirection(SWT.DOWN);
						comparator.setAscending(false);
					} else {
						table.setSortDirection(SWT.UP);
						comparator.setAscending(true);
					}
				} else {
					comparator.setSortedColumn(i);
					table.setSortColumn(column);
					comparator.setAscending(true);
					table.setSortDirection(SWT.UP);
				}

				tableViewer.refresh();
				break;
			}
		}
	}

	/**
	 * Measures the label with a temporary GC, which is disposed straight away because it holds a
	 * native resource.
	 */
	private Button createButton(Composite parent, String label) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GC gc = new GC(button);
		int width = gc.stringExtent(label).x;
		gc.dispose();
		// The larger of the label's pixel extent and 61 dialog units, in pixels, is the width
		// hint.
		button.setLayoutData(GridDataFactory.swtDefaults().hint(Math.max(width, convertHorizontalDLUsToPixels(61)), SWT.DEFAULT).create());
		return button;
	}

	/**
	 * Shows a single placeholder certificate with the loading label and an empty type. The job
	 * then collects development certificates followed by distribution certificates and replaces
	 * the input; the comparator decides their displayed order. The job is a short-priority system
	 * job that starts after 100 ms.
	 */
	private void reloadCertificateTable() {
		List<Certificate> loadingCertificates = CollectionsUtil.newList(new Certificate(
				Messages.IOSSDKPreferencePage_loadingLabel, StringUtil.EMPTY));
		certificateTableViewer.setInput(loadingCertificates);
		Job job = new Job("Loading Certificates...") { //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {
				IOSInfo info = IOSConfigurationHelper.runPackagePrereqCheck(null);

				final List<Certificate> certificates = new ArrayList<Certificate>();
				certificates.addAll(info.getDevelopmentCertificates());
				certificates.addAll(info.getDistributionCertificates());

				UIUtils.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// The page may have been disposed while the check was running.
						if (certificateTableViewer != null && certificateTableViewer.getControl() != null && !certificateTableViewer.getControl().isDisposed()) {
							certificateTableViewer.setInput(certificates);
						}
					}
				});

				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(job);
		job.setPriority(Job.SHORT);
		job.schedule(100L);
	}

	/**
	 * Shows a placeholder profile that carries the loading label and a null type. The local
	 * profiles are then loaded in a short-priority system job that starts after 100 ms.
	 */
	private void reloadProvTable() {
		List<ProvisioningProfile> loadingProfiles = CollectionsUtil.newList(new ProvisioningProfile(StringUtil.EMPTY,
				Messages.IOSSDKPreferencePage_loadingLabel, StringUtil.EMPTY, StringUtil.EMPTY, null));
		provisionTableViewer.setInput(loadingProfiles);
		Job job = new Job("Loading Certificates...") { //$NON-NLS-1$
			public IStatus run(IProgressMonitor monitor) {
				// The profiles are loaded on the job thread. The UI runnable then replaces the
				// profiles field and shows the new list.
				final List<ProvisioningProfile> loaded = IOSConfigurationHelper.getLocalProvisioningProfiles(null);

				UIUtils.getDisplay().asyncExec(new Runnable() {
					public void run() {
						// The field is assigned before the disposal check, so it always holds the
						// newest loaded list, even if the table is gone.
						profiles = loaded;
						if (provisionTableViewer != null && provisionTableViewer.getControl() != null && !provisionTableViewer.getControl().isDisposed()) {
							provisionTableViewer.setInput(profiles);
						}
					}
				});

				return Status.OK_STATUS;
			}
		};
		EclipseUtil.setSystemForJob(job);
		job.setPriority(Job.SHORT);
		job.schedule(100L);
	}

	/**
	 * When the page is shown, focus goes to the certificate refresh button if it exists. It exists
	 * only on Mac OS X, after the certificates section has been built.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			if (refreshCert != null) {
				refreshCert.setFocus();
			}
		}
	}

	/**
	 * Holds the sort column and direction for one table, starting at column 0 ascending. Each
	 * table's compare override reads this state, and columnSelected changes it.
	 */
	private static class DefaultViewerComparator extends ViewerComparator {

		private boolean isAscending = true;
		private int sortedColumn;

		public boolean isAscending() {
			return isAscending;
		}

		public int getSortedColumn() {
			return sortedColumn;
		}

		public void setAscending(boolean ascending) {
			isAscending = ascending;
		}

		public void setSortedColumn(int column) {
			sortedColumn = column;
		}

	}

	/**
	 * Column 0 shows the certificate name and column 1 its type. Any other column, or an element
	 * that is not a Certificate, gets an empty string. No images are given and listeners are
	 * ignored.
	 */
	private static class CertificateTableLabelProvider implements ITableLabelProvider {

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof Certificate) {
				Certificate cert = (Certificate) element;
				switch (columnIndex) {
				case 0:
					return cert.getName();

				case 1:
					return cert.getType();
				}
			}
			return StringUtil.EMPTY;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}

}
