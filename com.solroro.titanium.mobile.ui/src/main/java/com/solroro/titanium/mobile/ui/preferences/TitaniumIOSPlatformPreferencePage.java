/*
 * Builds an Eclipse preference page that, on macOS only, lists signing certificates and
 * provisioning profiles in two sortable tables, with buttons that reload them, add a profile
 * picked from disk, or open web pages in an external browser. On any other OS the page holds just
 * one notice label and no table or button is created. Certificates come from
 * IOSConfigurationHelper's prerequisite check, and profiles from its local profile load; the
 * profile list is kept in a field so the browse button can append to it. Each table owns its own
 * DefaultViewerComparator, whose column index and direction columnSelected changes on a header
 * click while keeping the header's sort arrow in step.
 */
package com.solroro.titanium.mobile.ui.preferences;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.cli.Certificate;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.mobile.iphone.IOSConfigurationHelper;
import com.solroro.titanium.mobile.ui.iphone.wizard.IOSConfigurationUIHelper;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for iOS certificates, provisioning profiles and devices.
 */
public class TitaniumIOSPlatformPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
	public static final String PREFERENCE_PAGE_ID = "com.solroro.titanium.mobile.ios.platform"; //$NON-NLS-1$
	/**
	 * Both viewers are created only in the macOS branch of createContents and stay null on other
	 * platforms.
	 */
	private TableViewer certificateTableViewer;
	private TableViewer provisionTableViewer;
	/**
	 * Kept as a field only so setVisible can focus it; it stays null when the page is built on a
	 * non-macOS system.
	 */
	private Button refreshCert;
	/**
	 * The same list object is the provisioning viewer's input, so anything appended to it shows
	 * after a plain refresh(); reloadProvTable replaces it.
	 */
	private List<ProvisioningProfile> profiles;

	/**
	 * Constructor 
	 */
	public TitaniumIOSPlatformPreferencePage()
	{
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent)
	{
		Composite parentComp = new Composite(parent, SWT.NONE);
		parentComp.setLayout(GridLayoutFactory.fillDefaults().create());
		// Only the macOS branch builds tables and buttons; every other OS gets a single grabbing
		// label instead.
		boolean isMac = Platform.OS_MACOSX.equals(Platform.getOS());
		if (!isMac)
		{
			Label disableLabel = new Label(parentComp, SWT.NONE);
			disableLabel.setText(Messages.IOS_Platform_Preference_Disabled);
			disableLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		}
		else
		{
			// Two grid columns: content on the left, buttons on the right; full-width rows use
			// span(2, 1).
			Group cerGroup = new Group(parentComp, SWT.NONE);
			cerGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
			cerGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			cerGroup.setText(Messages.IOS_Platform_Preference_Cert_Label);

			Label wwdrLabel = new Label(cerGroup, SWT.WRAP);
			wwdrLabel.setText(Messages.IOS_Platform_Preference_WWDR_Label);
			// A wrapping label needs a width hint to wrap; the 400-pixel hint keeps long text from
			// widening the page.
			wwdrLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(
					400, -1).create());

			final Button certBtn = createButton(cerGroup,
					StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Get_Certificate_Label));
			certBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					WorkbenchBrowserUtil
							.launchExternalBrowser("http://developer.apple.com/iphone/manage/certificates/team/index.action");
				}
			});

			// The label variable is reused for a horizontal separator that spans both grid
			// columns.
			wwdrLabel = new Label(cerGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
			wwdrLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());

			wwdrLabel = new Label(cerGroup, SWT.WRAP);
			wwdrLabel.setText(Messages.IOS_Platform_Preference_Cert_Available_Label);
			wwdrLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(
					2, 1).hint(400, SWT.DEFAULT).create());

			certificateTableViewer = new TableViewer(cerGroup, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
					| SWT.FULL_SELECTION);
			Table certTable = certificateTableViewer.getTable();
			certTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(-1, 200).create());
			certTable.setHeaderVisible(true);
			certTable.setLinesVisible(true);
			certificateTableViewer.setContentProvider(ArrayContentProvider.getInstance());
			certificateTableViewer.setLabelProvider(new CertificateTableLabelProvider());
			// Sorts by the comparator's current column: index 1 compares types, and 0 or any other
			// index compares names, case-insensitively. The result is negated when descending, so
			// names "alpha" and "Beta" sort alpha first ascending and Beta first descending.
			certificateTableViewer.setComparator(new DefaultViewerComparator()
			{
				public int compare(Viewer viewer, Object e1, Object e2)
				{
					if (e1 instanceof Certificate && e2 instanceof Certificate)
					{
						Certificate cert1 = (Certificate) e1;
						Certificate cert2 = (Certificate) e2;
						String str1, str2;
						switch (getSortedColumn())
						{
							case 1:
								str1 = cert1.getType();
								str2 = cert2.getType();
								break;
							default:
							case 0:
								str1 = cert1.getName();
								str2 = cert2.getName();
								break;
						}

						return StringUtil.compareCaseInsensitive(str1, str2) * (isAscending() ? 1 : -1);
					}
					// Elements that are not two certificates fall back to ViewerComparator's
					// default ordering.
					return super.compare(viewer, e1, e2);
				}
			});

			// The columns are created before the input is set; their initial sort arrow (column 0,
			// up) matches the comparator's defaults of column 0 ascending.
			createCertificateTableColumns();
			reloadCertificateTable();

			// Fills the group's second grid cell beside the table, stacking the refresh and
			// get-new buttons at the top.
			Composite certBtnComp = new Composite(cerGroup, SWT.NONE);
			certBtnComp.setLayout(GridLayoutFactory.fillDefaults().spacing(-1, 2).create());
			certBtnComp.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

			refreshCert = createButton(certBtnComp, CoreStrings.REFRESH);
			refreshCert.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Reruns the full prerequisite check and replaces the table input with a fresh
					// list.
					reloadCertificateTable();
				}
			});

			Button setNewCertBtn = createButton(certBtnComp,
					StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Get_New_Label));
			setNewCertBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					WorkbenchBrowserUtil
							.launchExternalBrowser("http://developer.apple.com/iphone/manage/distribution/index.action");
				}
			});

			// This group is the only one grabbing vertical space, so extra page height goes to the
			// profile table.
			Group provGroup = new Group(parentComp, SWT.NONE);
			provGroup.setLayout(GridLayoutFactory.swtDefaults().create());
			provGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			provGroup.setText(Messages.IOS_Platform_Preference_Prov_Table_Label);

			wwdrLabel = new Label(provGroup, SWT.WRAP);
			wwdrLabel.setText(Messages.IOS_Platform_Preference_Prov_Table_Available_Label);
			wwdrLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(
					400, -1).create());

			// A nested two-column composite puts the profile buttons beside the table, since the
			// group itself has one column.
			Composite tableComposite = new Composite(provGroup, SWT.NONE);
			tableComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
			tableComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

			provisionTableViewer = new TableViewer(tableComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.BORDER | SWT.FULL_SELECTION);
			Table provTable = provisionTableViewer.getTable();
			provTable.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(-1, 200).create());
			provTable.setHeaderVisible(true);
			provTable.setLinesVisible(true);

			provisionTableViewer.setContentProvider(ArrayContentProvider.getInstance());
			// Each element is cast straight to ProvisioningProfile, so the input must hold only
			// profiles; no images are shown.
			provisionTableViewer.setLabelProvider(new ITableLabelProvider()
			{

				@Override
				public void removeListener(ILabelProviderListener listener)
				{
				}

				@Override
				public boolean isLabelProperty(Object element, String property)
				{
					return false;
				}

				@Override
				public void dispose()
				{
				}

				@Override
				public void addListener(ILabelProviderListener listener)
				{
				}

				@Override
				public String getColumnText(Object element, int columnIndex)
				{
					ProvisioningProfile provisioningProfile = (ProvisioningProfile) element;
					String text = StringUtil.EMPTY;
					// Indexes 0 to 3 follow the order of the four columns created below; any other
					// index yields the empty string.
					switch (columnIndex)
					{
						case 0:
							text = provisioningProfile.getName();
							break;
						case 1:
							text = provisioningProfile.getUUID();
							break;
						case 2:
							text = provisioningProfile.getAppid();
							break;
						case 3:
							text = provisioningProfile.getType().value();
							break;
					}
					return text;
				}

				@Override
				public Image getColumnImage(Object element, int columnIndex)
				{
					return null;
				}
			});
			// Column 1 compares UUIDs, 2 app ids, 3 type values, and 0 or anything else names; the
			// sign is flipped when descending, as in the certificate comparator.
			provisionTableViewer.setComparator(new DefaultViewerComparator()
			{
				public int compare(Viewer viewer, Object e1, Object e2)
				{
					if (e1 instanceof ProvisioningProfile && e2 instanceof ProvisioningProfile)
					{
						ProvisioningProfile cert1 = (ProvisioningProfile) e1;
						ProvisioningProfile cert2 = (ProvisioningProfile) e2;
						String str1, str2;
						switch (getSortedColumn())
						{
							case 1:
								str1 = cert1.getUUID();
								str2 = cert2.getUUID();
								break;
							case 2:
								str1 = cert1.getAppid();
								str2 = cert2.getAppid();
								break;
							case 3:
								str1 = cert1.getType().value();
								str2 = cert2.getType().value();
								break;
							default:
							case 0:
								str1 = cert1.getName();
								str2 = cert2.getName();
								break;
						}

						return StringUtil.compareCaseInsensitive(str1, str2) * (isAscending() ? 1 : -1);
					}
					return super.compare(viewer, e1, e2);
				}
			});

			// Column order here fixes the indexes used by getColumnText and the comparator;
			// reordering these blocks means changing both switches.
			TableColumn column = new TableColumn(provTable, SWT.NONE);
			column.setWidth(150);
			column.setText(Messages.IOS_Platform_Preference_Prov_Table_Name_Label);

			// One listener serves all four columns; e.widget identifies which header was clicked.
			SelectionAdapter selectionListener = new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					columnSelected((TableColumn) e.widget, provisionTableViewer);
				}
			};
			column.addSelectionListener(selectionListener);

			column = new TableColumn(provTable, SWT.NONE);
			column.setWidth(100);
			column.setText(Messages.IOS_Platform_Preference_Prov_Table_UUID_Label);
			column.addSelectionListener(selectionListener);

			column = new TableColumn(provTable, SWT.NONE);
			column.setWidth(100);
			column.setText(Messages.IOS_Platform_Preference_Prov_Table_APPID_Label);
			column.addSelectionListener(selectionListener);

			column = new TableColumn(provTable, SWT.NONE);
			column.setWidth(100);
			column.setText(Messages.IOS_Platform_Preference_Prov_Table_TYPE_Label);
			column.addSelectionListener(selectionListener);

			// Sets the arrow to match the comparator's defaults, so the first header click behaves
			// consistently.
			provTable.setSortColumn(provTable.getColumn(0));
			provTable.setSortDirection(SWT.UP);

			// Loaded after the comparator and columns exist, so the first display is already
			// sorted by name.
			reloadProvTable();
			Composite provBtnComp = new Composite(tableComposite, SWT.NONE);
			provBtnComp.setLayout(GridLayoutFactory.fillDefaults().spacing(-1, 2).create());
			provBtnComp.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());

			Button refreshProv = createButton(provBtnComp, CoreStrings.REFRESH);
			refreshProv.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The helper's profile cache is cleared first, so the reload does not reuse
					// the previous load.
					IOSConfigurationHelper.clearProfileCache();
					reloadProvTable();
				}
			});

			Button uploadBtn = createButton(provBtnComp, StringUtil.ellipsify(CoreStrings.BROWSE));
			uploadBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// The browse dialog can return null; a profile already in the list (by equals)
					// is skipped. refresh() suffices because the viewer's input is this same list.
					ProvisioningProfile profile = IOSConfigurationUIHelper.browseProvisioningProfile();
					if (!profiles.contains(profile) && profile != null)
					{
						profiles.add(profile);
						provisionTableViewer.refresh();
					}
				}
			});

			Button setNewProvBtn = createButton(provBtnComp,
					StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Get_New_Label));
			setNewProvBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					IOSConfigurationUIHelper.openCertURL();
				}
			});

			Group devicesGroup = new Group(parentComp, SWT.NONE);
			devicesGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
			devicesGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			devicesGroup.setText(Messages.TitaniumIOSPlatformPreferencePage_Devices_Label);

			wwdrLabel = new Label(devicesGroup, SWT.NONE);
			wwdrLabel.setText(Messages.IOS_Platform_Preference_Register_Device_Label);
			wwdrLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false)
					.create());

			final Button registerDeviceBtn = createButton(
					devicesGroup,
					StringUtil.ellipsify(Messages.TitaniumIOSPlatformPreferencePage_Register_Device_Label));
			registerDeviceBtn.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					WorkbenchBrowserUtil
							.launchExternalBrowser("http://developer.apple.com/iphone/manage/devices/index.action");
				}
			});

			// All seven buttons from the three groups go to SWTUtils.resizeControlWidthInGrid as
			// one list, so they are sized together rather than per group.
			SWTUtils.resizeControlWidthInGrid(CollectionsUtil.addToList(new ArrayList<Button>(), certBtn, refreshCert,
					setNewCertBtn, refreshProv, uploadBtn, setNewProvBtn, registerDeviceBtn));
		}

		// Returned in both branches; on non-macOS it holds only the notice label.
		return parentComp;
	}

	/**
	 * Adds the name and type columns in the order the label provider and comparator expect,
	 * sharing one header-click listener.
	 */
	private void createCertificateTableColumns()
	{
		Table table = certificateTableViewer.getTable();
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setWidth(250);
		column.setText(Messages.TitaniumIOSPlatformPreferencePage_Cert_Table_Name_Label);

		SelectionAdapter selectionListener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				columnSelected((TableColumn) e.widget, certificateTableViewer);
			}
		};
		column.addSelectionListener(selectionListener);

		column = new TableColumn(table, SWT.LEFT);
		column.setWidth(150);
		column.setText(Messages.TitaniumIOSPlatformPreferencePage_Cert_Table_Type_Label);
		column.addSelectionListener(selectionListener);

		table.setSortColumn(table.getColumn(0));
		table.setSortDirection(SWT.UP);
	}

	/**
	 * Finds the clicked column's index; clicking the column already sorted flips direction,
	 * clicking another switches to it ascending. Example: sorted on column 0 ascending, a click on
	 * column 0 gives arrow DOWN and descending; a click on column 1 then sets column 1, arrow UP,
	 * ascending. The viewer's comparator must be a DefaultViewerComparator or the cast fails.
	 */
	protected void columnSelected(TableColumn column, TableViewer tableViewer)
	{
		Table table = tableViewer.getTable();
		TableColumn[] columns = table.getColumns();
		boolean descending = false;

		// Update column selection indicator
		DefaultViewerComparator comparator = (DefaultViewerComparator) tableViewer.getComparator();
		for (int i = 0; i < columns.length; ++i)
		{
			if (columns[i] == column)
			{
				if (i == comparator.getSortedColumn())
				{
					if (comparator.isAscending())
					{
						table.setSortDirection(SWT.DOWN);
						descending = true;
					}
					else
					{
						table.setSortDirection(SWT.UP);
						descending = false;
					}
				}
				else
				{
					comparator.setSortedColumn(i);
					table.setSortColumn(column);
					descending = false;
					table.setSortDirection(SWT.UP);
				}
				// The comparator takes the direction decided above, and refresh() re-sorts the
				// rows with it.
				comparator.setAscending(!descending);
				tableViewer.refresh();
				break;
			}
		}
	}

	/**
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// The null check covers the non-macOS page, where no refresh button exists.
		if (visible && refreshCert != null)
		{
			refreshCert.setFocus();
		}
	}

	/**
	 * Plain label provider: no images, no listeners, and an empty string for non-certificate
	 * elements or indexes past 1.
	 */
	private static class CertificateTableLabelProvider implements ITableLabelProvider
	{
		public void removeListener(ILabelProviderListener listener)
		{
		}

		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void dispose()
		{
		}

		public void addListener(ILabelProviderListener listener)
		{
		}

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		public String getColumnText(Object element, int columnIndex)
		{
			if (element instanceof Certificate)
			{
				Certificate cert = (Certificate) element;
				switch (columnIndex)
				{
					case 0:
						return cert.getName();
					case 1:
						return cert.getType();
				}
			}
			return StringUtil.EMPTY;
		}
	}

	/**
	 * Holds only the sort state that the anonymous subclasses read in compare; it starts at column
	 * 0, ascending, and does not change ordering by itself.
	 */
	private static class DefaultViewerComparator extends ViewerComparator
	{
		private boolean isAscending = true;
		private int sortedColumn;

		public DefaultViewerComparator()
		{
			super();
		}

		public boolean isAscending()
		{
			return isAscending;
		}

		public int getSortedColumn()
		{
			return sortedColumn;
		}

		public void setAscending(boolean isAscending)
		{
			this.isAscending = isAscending;
		}

		public void setSortedColumn(int column)
		{
			this.sortedColumn = column;
		}
	}

	/**
	 * Creates a push button whose width hint is never below a dialog-unit minimum, so short labels
	 * still get a usable width.
	 */
	private Button createButton(Composite parent, String label)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GC gc = new GC(button);
		// The GC holds a native resource, so it is disposed right after measuring, before the
		// layout data is built.
		int length = gc.stringExtent(label).x;
		gc.dispose();
		// The hint is the larger of the measured text width and 61 dialog units, in pixels.
		button.setLayoutData(GridDataFactory.swtDefaults().hint(Math.max(length, convertHorizontalDLUsToPixels(61)), SWT.DEFAULT)
				.create());
		// Example: a label 30 pixels wide gets the 61-DLU minimum, while one wider than that
		// minimum keeps its own width.
		return button;
	}

	private void reloadCertificateTable()
	{
		// Development certificates are added before distribution ones, but the comparator reorders
		// the rows anyway.
		IOSInfo info = IOSConfigurationHelper.runPackagePrereqCheck(null);
		List<Certificate> certificates = new ArrayList<Certificate>();
		certificates.addAll(info.getDevelopmentCertificates());
		certificates.addAll(info.getDistributionCertificates());
		// A new list is built on every call, so refreshes never accumulate duplicates.
		certificateTableViewer.setInput(certificates);

	}

	private void reloadProvTable()
	{
		// Replaces the field, so profiles added by browsing are dropped unless the load returns
		// them again.
		profiles = IOSConfigurationHelper.loadLocalProvisioningProfiles(null);
		provisionTableViewer.setInput(profiles);
	}
}
