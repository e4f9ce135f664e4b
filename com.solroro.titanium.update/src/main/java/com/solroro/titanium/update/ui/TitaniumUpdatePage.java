/*
 * Builds a wizard page that lists the available releases in a checkable table, sortable by type
 * and name or by version, and shows the selected row's release notes in an embedded browser. The
 * constructor registers the page as a version listener on each release and dispose removes it
 * again; each version callback refreshes the table on the UI thread. createControl builds the
 * table and the browser, checks every release and shows the notes for the first sorted row. Check
 * events keep required releases checked and link node.js to npm components, and the checked set
 * drives page completion and getSelectedUpdates.
 */
package com.solroro.titanium.update.ui;

import com.solroro.titanium.update.TitaniumRelease;
import com.solroro.titanium.update.TitaniumUpdatePlugin;
import com.solroro.titanium.update.TitaniumUpdaterUtil;
import com.solroro.titanium.update.component.TitaniumComponentRelease;
import com.solroro.titanium.update.internal.TitaniumNPMRelease;
import com.solroro.titanium.update.internal.TitaniumNodeRelease;
import com.solroro.titanium.update.internal.TitaniumSDKRelease;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.util.UIUtils;
import com.aptana.ui.util.WorkbenchBrowserUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Wizard page that allows the user to select which Titanium SDKs need to be updated
 */
public class TitaniumUpdatePage extends WizardPage implements TitaniumRelease.VersionListener
{
	/**
	 * Supplies the table's text and colour: column 0 holds the release name, column 1 the version,
	 * and only required SDK releases get a non-default foreground colour.
	 */
	private class UpdateLableProvider implements ITableLabelProvider, IColorProvider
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
			TitaniumRelease release = (TitaniumRelease) element;
			switch (columnIndex)
			{
				case 0:
					String requiresClause = StringUtil.EMPTY;
					// A required release gets the node.js requirement message appended to its
					// name, so the state set by setNodeReleaseRequired shows up after a refresh.
					if (release.isRequired())
					{
						requiresClause = Messages.TitaniumUpdatePage_Requires_NodeJS;
					}
					return release.getName() + requiresClause;

				// Any column other than 0 falls through to the version, so the version column
				// needs no case of its own.
				default:
					return release.getVersion();
			}
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		@Override
		public Color getForeground(Object element)
		{
			TitaniumRelease release = (TitaniumRelease) element;
			if (release instanceof TitaniumSDKRelease)
			{
				if (release.isRequired())
				{
					return UIUtils.getDisplay().getSystemColor(33);
				}
			}
			return null;
		}

		@Override
		public Color getBackground(Object element)
		{
			return null;
		}
	}

	/**
	 * Sorts rows by the clicked column; the stored order is reversed whenever direction is
	 * DESCENDING, which is also the state a fresh or newly chosen column starts in.
	 */
	private class UpdateTableComparator extends ViewerComparator
	{
		private int propertyIndex;
		private static final int DESCENDING = 1;
		/**
		 * Holds 1 for DESCENDING or 0 otherwise; setColumn switches it with 1 - direction, so it
		 * only ever takes these two values.
		 */
		private int direction = DESCENDING;

		public UpdateTableComparator()
		{
			this.propertyIndex = 0;
		}

		public int getDirection()
		{
			// Turns the internal direction into the SWT sort-direction constant shown on the
			// column header.
			return direction == 1 ? SWT.DOWN : SWT.UP;
		}

		/**
		 * Clicking the current column again toggles between 1 and 0; clicking another column
		 * switches to it and resets to DESCENDING.
		 */
		public void setColumn(int column)
		{
			if (propertyIndex == column)
			{
				direction = 1 - direction;
			}
			else
			{
				propertyIndex = column;
				direction = DESCENDING;
			}
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2)
		{
			TitaniumRelease release1 = (TitaniumRelease) e1;
			TitaniumRelease releaes2 = (TitaniumRelease) e2;
			int comparison = 0;
			switch (propertyIndex)
			{
				case 0:
					// Rows of different release types are ordered by their type value before names
					// are compared.
					int type0 = TitaniumUpdaterUtil.getReleaseTypeValue(release1);
					int type1 = TitaniumUpdaterUtil.getReleaseTypeValue(releaes2);
					if (type0 != type1)
					{
						// The difference is taken second minus first and then negated by the
						// descending flip. For example, if e1 has type value 2 and e2 has 5, this
						// gives 3, which becomes -3, so e1 sorts first in the default state.
						comparison = type1 - type0;
						break;
					}
					comparison = release1.getName().compareTo(releaes2.getName());
					break;

				case 1:
					comparison = VersionUtil.compareVersions(release1.getVersion(), releaes2.getVersion());
					break;

				default:
					comparison = 0;
			}

			// If descending order, flip the direction
			if (direction == DESCENDING)
			{
				// Inverts every result, including the name and version orders, so a descending
				// name sort lists names in reverse order.
				comparison = -comparison;
			}

			return comparison;
		}
	}

	private static final String DEVELOPER_LINK = "http://docs.vendor.example/"; //$NON-NLS-1$
	private static final String ABOUT_BLANK = "about:blank"; //$NON-NLS-1$
	private static final String FILE_PROTOCOL = "file:///"; //$NON-NLS-1$

	private List<TitaniumRelease> availableUpdates;
	private List<TitaniumRelease> selectedUpdates;
	private CheckboxTableViewer updateTable;
	private Browser detailsBrowser;
	private TitaniumRelease lastSelection;
	/**
	 * Set while the check handler changes other rows' check states, so any check event that
	 * arrives meanwhile skips the dependency logic and only updates page completion.
	 */
	private boolean handleCheck;
	private UpdateTableComparator comparator;

	/**
	 * Stores the raw release notes that are retrieved from the remote server. The map takes
	 * <TitaniumRelease, String> where the string is the release notes. If the release notes were not able to be
	 * retrieved, then the map will hold an empty string for that release.
	 */
	private Map<TitaniumRelease, String> releaseCache;

	/**
	 * TitaniumUpdatePage
	 * 
	 * @param pageName
	 * @param availableUpdates
	 */
	public TitaniumUpdatePage(String pageName, List<TitaniumRelease> availableUpdates)
	{
		super(pageName);
		this.availableUpdates = availableUpdates;
		// The cache is keyed by the release objects themselves, so lookups depend on
		// TitaniumRelease's equals and hashCode.
		releaseCache = new HashMap<TitaniumRelease, String>();
		for (TitaniumRelease release : availableUpdates)
		{
			// Every release gets this page as a listener, which is why dispose must remove them
			// all again.
			release.addListener(this);
		}
	}

	@Override
	public void dispose()
	{
		// Unregisters from the releases before the controls go away, so later version callbacks no
		// longer reach this page.
		removeVersionListeners();
		super.dispose();
	}

	/**
	 * createCustomArea
	 * 
	 * @param parent
	 */
	protected Control createCustomArea(Composite parent)
	{
		Composite mainControl = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				.hint(convertHorizontalDLUsToPixels(300) + 48, 565).applyTo(mainControl);
		GridLayoutFactory.fillDefaults().applyTo(mainControl);

		createUpdateTable(mainControl);
		createDetailsArea(mainControl);

		// With no updates nothing is selected or checked, and the details browser stays empty.
		if (!CollectionsUtil.isEmpty(availableUpdates))
		{
			// Select the first update in the table
			updateTable.setSelection(new StructuredSelection(availableUpdates.get(0)));

			// Check all of the items in the table
			updateTable.setCheckedElements(availableUpdates.toArray(new TitaniumRelease[availableUpdates.size()]));

			// Shows the notes for the row selected above and records it as lastSelection.
			updateDetails();
		}
		return mainControl;
	}

	/**
	 * createUpdateTable
	 * 
	 * @param parent
	 */
	private void createUpdateTable(Composite parent)
	{
		updateTable = CheckboxTableViewer.newCheckList(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).hint(SWT.DEFAULT, 100)
				.applyTo(updateTable.getTable());

		TableViewerColumn nameColumn = new TableViewerColumn(updateTable, SWT.NONE);
		nameColumn.getColumn().setText(Messages.TitaniumUpdateDialog_UpdateTableColumnName);
		nameColumn.getColumn().setWidth(250);
		addColumnSorting(nameColumn.getColumn(), 0);

		TableViewerColumn versionColumn = new TableViewerColumn(updateTable, SWT.NONE);
		versionColumn.getColumn().setText(Messages.TitaniumUpdateDialog_UpdateTableColumnVersion);
		versionColumn.getColumn().setWidth(80);
		versionColumn.getColumn().setAlignment(SWT.CENTER);
		addColumnSorting(versionColumn.getColumn(), 1);

		updateTable.getTable().setHeaderVisible(true);
		updateTable.setComparator(comparator = new UpdateTableComparator());
		updateTable.setContentProvider(ArrayContentProvider.getInstance());
		updateTable.setLabelProvider(new UpdateLableProvider());

		// Required component releases are shown grayed
		List<TitaniumRelease> requiredReleases = new ArrayList<TitaniumRelease>();
		// Only component releases that are required are grayed; required SDK releases are marked
		// by colour in the label provider instead.
		for (TitaniumRelease update : availableUpdates)
		{
			if (update instanceof TitaniumComponentRelease && update.isRequired())
			{
				requiredReleases.add(update);
			}
		}
		updateTable.setInput(availableUpdates);
		// Grayed elements are set after the input, because they must refer to elements already in
		// the viewer.
		updateTable.setGrayedElements(requiredReleases.toArray(new TitaniumRelease[requiredReleases.size()]));
		updateTable.addSelectionChangedListener(new ISelectionChangedListener()
		{

			@Override
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateDetails();
			}
		});

		updateTable.addCheckStateListener(new ICheckStateListener()
		{

			@Override
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				// Skips the dependency logic while the handler is already adjusting check states;
				// the finally block always clears the flag, even if a cast fails.
				if (!handleCheck)
				{
					try
					{
						TitaniumRelease selection = (TitaniumRelease) event.getElement();
						handleCheck = true;
						// A required component or SDK release is checked again at once, so the
						// user cannot deselect it; redraw is suspended so the row does not
						// flicker.
						if (selection.isRequired())
						{
							if (selection instanceof TitaniumComponentRelease || selection instanceof TitaniumSDKRelease)
							{
								try
								{
									updateTable.getTable().setRedraw(false);
									updateTable.setChecked(event.getElement(), true);
								}
								finally
								{
									updateTable.getTable().setRedraw(true);
								}
							}
						}

						if (selection instanceof TitaniumNodeRelease)
						{
							boolean isChecked = event.getChecked();
							// Only unchecking matters here: npm components need node.js, so they
							// are all unchecked along with it, and its required mark is cleared.
							if (!isChecked)
							{
								// Unchecking the node.js release, so uncheck all of the npm components as well,
								// and remove the required status of this node.js release
								for (Object selectedElement : updateTable.getCheckedElements())
								{
									if (selectedElement instanceof TitaniumNPMRelease)
									{
										updateTable.setChecked(selectedElement, false);
									}
								}
								setNodeReleaseRequired((TitaniumNodeRelease) selection, false);
							}
						}
						else if (selection instanceof TitaniumNPMRelease)
						{
							// If a checked element is an npm component, then the associated node.js release is required
							// so update the required state of any node.js releases, and make sure the corresponding
							// status is in the table. If no NPM releases are checked, then the node.js state should be
							// not be required.
							boolean nodeRequired = isNodeRequired();
							// Every node.js release in the list gets the same required state, and
							// is checked whenever any npm component is checked. For example,
							// checking one npm row marks node.js required and checks it;
							// unchecking the last npm row clears the mark but leaves node.js
							// checked.
							for (TitaniumRelease update : availableUpdates)
							{
								if (update instanceof TitaniumNodeRelease)
								{
									setNodeReleaseRequired((TitaniumNodeRelease) update, nodeRequired);
									if (nodeRequired)
									{
										updateTable.setChecked(update, true);
									}
								}
							}
						}
					}
					finally
					{
						handleCheck = false;
					}
				}
				// Runs for every check event, even nested ones, so the Next and Finish buttons
				// follow the checked count: zero checked rows makes the page incomplete.
				if (updateTable.getCheckedElements().length == 0)
				{
					setPageComplete(false);
				}
				else
				{
					setPageComplete(true);
				}
				getWizard().getContainer().updateButtons();
			}

			// Returns true as soon as any checked element is an npm component.
			private boolean isNodeRequired()
			{
				for (Object element : updateTable.getCheckedElements())
				{
					if (element instanceof TitaniumNPMRelease)
					{
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Refreshes only this row so its label picks up the changed required suffix.
	 */
	private void setNodeReleaseRequired(TitaniumNodeRelease release, boolean isRequired)
	{
		release.setRequired(isRequired);
		updateTable.refresh(release);
	}

	/**
	 * The column is captured so that each header click sets it as the table's sort column
	 * alongside the new direction.
	 */
	private void addColumnSorting(TableColumn column, final int index)
	{
		column.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				comparator.setColumn(index);
				int dir = comparator.getDirection();
				updateTable.getTable().setSortDirection(dir);
				updateTable.getTable().setSortColumn(column);
				updateTable.refresh();
			}
		});
	}

	/**
	 * createDetailsArea
	 * 
	 * @param parent
	 */
	private void createDetailsArea(Composite parent)
	{
		detailsBrowser = new Browser(parent, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 300).applyTo(detailsBrowser);
		detailsBrowser.addLocationListener(new LocationAdapter()
		{

			@Override
			public void changing(LocationEvent e)
			{
				// about:blank loads are allowed through, since content set with setText is shown
				// that way; every other navigation is cancelled.
				String location = e.location;
				if (StringUtil.startsWith(location, ABOUT_BLANK))
				{
					return;
				}

				e.doit = false;

				// clicked link, so open in native browser
				if (StringUtil.startsWith(location, FILE_PROTOCOL))
				{
					location = DEVELOPER_LINK + location.substring(FILE_PROTOCOL.length());
				}

				try
				{
					WorkbenchBrowserUtil.launchExternalBrowser(location);
				}
				catch (Throwable t)
				{
					// A failure to launch the external browser is only logged, so clicking a link
					// never throws into the page.
					IdeLog.logError(TitaniumUpdatePlugin.getDefault(), t);
				}
			}
		});
	}

	/**
	 * updateDetails
	 */
	private void updateDetails()
	{
		StructuredSelection selection = (StructuredSelection) updateTable.getSelection();
		// The body only runs for a non-null first element that differs from lastSelection, so
		// reselecting the same row does not reload the browser.
		if (selection.size() > 0 || lastSelection != null)
		{
			// There is a selection, so if it's not the same as the last one then proceed.
			TitaniumRelease release = (TitaniumRelease) selection.getFirstElement();
			if (release != null && release != lastSelection)
			{
				updateDetails(release);
				lastSelection = release;
			}
		}
	}

	/**
	 * updateDetails
	 * 
	 * @param release
	 */
	private void updateDetails(TitaniumRelease release)
	{
		// A null lookup means the notes were never fetched; an empty string means a fetch already
		// failed, and the code goes straight to the URL fallback.
		String text = releaseCache.get(release);
		if (text == null)
		{
			text = release.getReleaseNotesText();
			releaseCache.put(release, text == null ? StringUtil.EMPTY : text);
		}
		if (!StringUtil.isEmpty(text))
		{
			detailsBrowser.setText(text, true);
		}
		else
		{
			// We were unable to get the text, so try get the URL
			String url = release.getReleaseNotesURL();
			// If both the notes text and the URL are empty, the browser keeps whatever it showed
			// before.
			if (!StringUtil.isEmpty(url))
			{
				detailsBrowser.addProgressListener(new ProgressAdapter()
				{
					@Override
					public void completed(ProgressEvent event)
					{
						// Show only the apidoc content of the loaded page
						String javascript = "document.body.innerHTML = document.getElementsByClassName('apidoc')[0].innerHTML;"; //$NON-NLS-1$
						javascript += " document.body.className += ' apidoc';"; //$NON-NLS-1$
						detailsBrowser.execute(javascript);
						// The listener removes itself after its first completed load, so later
						// loads, such as setText for another release, are not rewritten by the
						// script.
						detailsBrowser.removeProgressListener(this);
					}
				});
				detailsBrowser.setUrl(url);
			}
		}
	}

	/**
	 * getSelectedUpdates
	 * 
	 * @return
	 */
	public List<TitaniumRelease> getSelectedUpdates()
	{
		// Builds a new list from the current checked rows on each call, so the result follows the
		// table's check state at that moment.
		selectedUpdates = new ArrayList<TitaniumRelease>();
		Object[] checkedElements = updateTable.getCheckedElements();
		selectedUpdates = new ArrayList<TitaniumRelease>(checkedElements.length);

		for (Object element : checkedElements)
		{
			selectedUpdates.add((TitaniumRelease) element);
		}

		return selectedUpdates;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		setTitle(MessageFormat.format(Messages.TitaniumSDKReleaseNotesDialog_Title, EclipseUtil.getStudioPrefix()));
		setDescription(MessageFormat.format(Messages.TitaniumSDKReleaseNotesDialog_Message, EclipseUtil.getStudioPrefix()));

		Composite mainControl = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false)
				.hint(convertHorizontalDLUsToPixels(300) + 48, 565).applyTo(mainControl);
		GridLayoutFactory.fillDefaults().applyTo(mainControl);

		createUpdateTable(mainControl);
		createDetailsArea(mainControl);

		if (!CollectionsUtil.isEmpty(availableUpdates))
		{
			updateTable.setCheckedElements(availableUpdates.toArray(new TitaniumRelease[availableUpdates.size()]));
			// Takes the first row in sorted order rather than the first list entry, and stores it
			// as lastSelection so updateDetails() will not reload it.
			lastSelection = (TitaniumRelease) updateTable.getTable().getItem(0).getData();
			updateDetails(lastSelection);
		}
		setControl(mainControl);
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.update.TitaniumRelease.VersionListener#versionRetrieved(java.lang.String)
	 */
	public void versionRetrieved(String version)
	{
		// May be called outside of UI thread
		UIUtils.getDisplay().asyncExec(new Runnable()
		{
			// The table may already be disposed when the queued runnable runs, so the refresh
			// happens only while it is still alive.
			public void run()
			{
				Table table = updateTable.getTable();
				if (table != null && !table.isDisposed())
				{
					updateTable.refresh();
				}
			}
		});
	}

	private void removeVersionListeners()
	{
		// Mirrors the registration done in the constructor, using the same availableUpdates list.
		for (TitaniumRelease release : availableUpdates)
		{
			release.removeListener(this);
		}
	}
}
