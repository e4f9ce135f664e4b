/*
 * Shows the publish targets of one publish type in a sortable table, with Add, Edit and Delete
 * buttons and a context-menu entry that opens a management page in an external browser.
 * createContents looks up the publish type from the id the subclass supplies and gives the table
 * viewer the shared PublishManager as input; the content provider turns that into the targets of
 * this type. Subclasses supply the columns and the type id, and may replace the stub label
 * provider and comparator. After each add, edit or delete the viewer is refreshed and
 * updateActionStates runs, so the buttons follow the selection. columnSelected keeps the sort
 * state in the comparator and mirrors it on the table header.
 */
package com.solroro.titanium.publish.preferences;

import com.solroro.titanium.publish.AbstractPublishType;
import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PublishManager;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.solroro.titanium.publish.ui.RegisterPublishTargetDialog;
import com.aptana.core.CoreStrings;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.WorkbenchBrowserUtil;
import com.aptana.usage.FeatureEvent;
import com.aptana.usage.StudioAnalytics;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class AbstractPublishTargetPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{

	private TableViewer publishTargetsTableViewer;
	/**
	 * The same instance is installed on the viewer, and columnSelected reads and flips its column
	 * and direction.
	 */
	private DefaultPublishTargetComparator publicTargetViewerComparator;

	private Button addButton;
	private Button editButton;
	private Button deleteButton;

	private MenuItem manageStoreItem;

	/**
	 * Assigned in createContents and may be null if the manager knows no type for the id, so every
	 * use checks for null first.
	 */
	protected IPublishType publishType;

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public void init(IWorkbench workbench)
	{

	}

	/**
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{

		// Deletion goes straight to the PublishManager, so the page has no pending state for
		// Restore Defaults or Apply to act on.
		noDefaultAndApplyButton();

		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// This lookup must run before createBrandingControls at the end of this method, which
		// reads publishType.
		publishType = AbstractPublishTargetPreferencePage.getPublishManager().getPublishType(getPublishTypeId()); 

		publishTargetsTableViewer = new TableViewer(main, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
		publishTargetsTableViewer.setContentProvider(new ArrayContentProvider()
		{
			@Override
			public Object[] getElements(Object inputElement)
			{
				// With the manager as input, this fetches this type's targets and recurses once,
				// so the returned collection or array is handled by ArrayContentProvider.
				if (inputElement instanceof PublishManager)
				{
					PublishManager publishManager = (PublishManager) inputElement;
					return getElements(publishManager.getPublishTargets(getPublishTypeId()));
				}
				else
				{
					return super.getElements(inputElement);
				}
			}
		});
		publishTargetsTableViewer.setLabelProvider(createPublishTargetLabelProvider());
		// The returned comparator is also kept in the field so columnSelected can change the same
		// object the viewer sorts with.
		publishTargetsTableViewer.setComparator(publicTargetViewerComparator = createPublishTargetComparator());

		Table table = publishTargetsTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		// Columns must exist before the next lines mark the first one as the sort column; if a
		// subclass creates none, no sort indicator is set.
		createPublishTargetTableColumns(table);
		TableColumn[] columns = table.getColumns();
		if (columns.length > 0)
		{
			table.setSortColumn(columns[0]);
			table.setSortDirection(SWT.UP);
		}
		// Input is set only after the provider, label provider and comparator are installed, so
		// the first fill already uses them.
		publishTargetsTableViewer.setInput(getPublishManager());

		table.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(org.eclipse.swt.events.KeyEvent e)
			{
				// The Delete key uses the same confirmed path as the Delete button, so keyboard
				// deletion also asks first.
				if (e.keyCode == SWT.DEL)
				{
					deletePublishTarget();
				}
			};
		});
		table.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				updateActionStates();
			};
		});
		createPublishTargetTableMenu();

		Composite buttons = new Composite(main, SWT.NONE);
		buttons.setLayout(GridLayoutFactory.fillDefaults().create());
		buttons.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());
		addButton = createButton(buttons, StringUtil.ellipsify(CoreStrings.ADD));
		addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				addPublishTarget();
			}
		});
		editButton = createButton(buttons, StringUtil.ellipsify(CoreStrings.EDIT));
		editButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				editPublishTarget();
			}
		});
		deleteButton = createButton(buttons, CoreStrings.DELETE);
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				deletePublishTarget();
			}
		});
		// With no selection yet, this starts Edit and Delete disabled; Add is never disabled.
		updateActionStates();

		// Add page branding
		createBrandingControls(main);
		return main;
	}

	protected void createBrandingControls(Composite main)
	{
		if (publishType != null)
		{
			publishType.createBrandingControls(main);
		}
	}

	protected DefaultPublishTargetLabelProvider createPublishTargetLabelProvider()
	{
		return new DefaultPublishTargetLabelProvider();
	}

	protected DefaultPublishTargetComparator createPublishTargetComparator()
	{
		return new DefaultPublishTargetComparator();
	}
	
	protected Menu createPublishTargetTableMenu()
	{
		Table table = publishTargetsTableViewer.getTable();
		Menu menu = new Menu(table);
		manageStoreItem = new MenuItem(menu, SWT.PUSH);
		manageStoreItem.setText(StringUtil.ellipsify(Messages.AbstractPublishTargetPreferencePage_ManageStore));
		manageStoreItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e)
			{
				managePublishTarget();
			}
		});
		table.setMenu(menu);
		return menu;
	}

	protected abstract void createPublishTargetTableColumns(Table table);

	protected abstract String getPublishTypeId();

	/**
	 * Does nothing if the type was not found; on OK, the refresh has to come before the selection,
	 * or the viewer would not yet hold the new target.
	 */
	private void addPublishTarget()
	{
		if (publishType == null)
		{
			return;
		}
		RegisterPublishTargetDialog dialog = publishType.createRegisterPublishTargetDialog();
		if (dialog.open() == Dialog.OK)
		{
			IPublishTarget publishTarget = dialog.getPublishTarget();
			publishTargetsTableViewer.refresh();
			publishTargetsTableViewer.setSelection(new StructuredSelection(publishTarget));
			updateActionStates();
		}
	}

	private void editPublishTarget()
	{
		// With several rows selected only the first is edited; after OK the dialog's target, which
		// may be a different object, is selected.
		IStructuredSelection selection = (IStructuredSelection) publishTargetsTableViewer.getSelection();
		if (!selection.isEmpty())
		{
			Object element = selection.getFirstElement();
			if (element instanceof IPublishTarget && publishType != null)
			{
				IPublishTarget publishTarget = (IPublishTarget) element;
				RegisterPublishTargetDialog dialog = publishType.createRegisterPublishTargetDialog();
				dialog.setPublishTarget(publishTarget);
				if (dialog.open() == Dialog.OK)
				{
					publishTarget = dialog.getPublishTarget();
					publishTargetsTableViewer.refresh();
					publishTargetsTableViewer.setSelection(new StructuredSelection(publishTarget));
					updateActionStates();
				}
			}
		}
	}

	/**
	 * One confirmation covers the whole selection; each selected target goes to the manager, other
	 * elements are skipped, and the viewer refreshes once at the end.
	 */
	private void deletePublishTarget()
	{
		IStructuredSelection selection = (IStructuredSelection) publishTargetsTableViewer.getSelection();
		if (!selection.isEmpty())
		{
			if (MessageDialog.openConfirm(getShell(), Messages.AbstractPublishTargetPreferencePage_Delete_Title,
					Messages.AbstractPublishTargetPreferencePage_Delete_Message))
			{
				for (Object element : selection.toArray())
				{
					if (element instanceof IPublishTarget)
					{
						getPublishManager().deletePublishTarget((IPublishTarget) element);
					}
				}
				publishTargetsTableViewer.refresh();
				updateActionStates();
			}
		}
	}

	/**
	 * Works with or without a selection: with none, a null target is passed to the type and the
	 * analytics properties stay empty; the event is sent even when no URL is returned or the type
	 * is null.
	 */
	private void managePublishTarget()
	{
		IPublishTarget publishTarget = null;
		Map<String, String> properties = new HashMap<String, String>();
		IStructuredSelection selection = (IStructuredSelection) publishTargetsTableViewer.getSelection();
		if (!selection.isEmpty())
		{
			Object element = selection.getFirstElement();
			if (element instanceof IPublishTarget)
			{
				publishTarget = (IPublishTarget) element;
				// This "name" entry is the only property sent with the analytics event, so an
				// event without it means nothing was selected.
				properties.put("name", publishTarget.getName()); //$NON-NLS-1$
			}
		}

		if (publishType != null)
		{
			String urlString = publishType.getManagePublishTargetUrl(publishTarget);
			if (!StringUtil.isEmpty(urlString))
			{
				WorkbenchBrowserUtil.launchExternalBrowser(urlString);
			}
		}

		// log analytics
		StudioAnalytics.getInstance().sendEvent(
				new FeatureEvent(MessageFormat.format("module.{0}.manage", AbstractPublishType.getPublishTypeName(publishType)), //$NON-NLS-1$
						properties));
	}

	/**
	 * Gives the button the larger of its label's text width and the standard dialog button width,
	 * so a short label such as Delete gets the standard width while a label 120 pixels wide gets
	 * 120.
	 */
	private Button createButton(Composite parent, String label)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		GC gc = new GC(parent);
		int minimumWidth = gc.stringExtent(label).x;
		// The GC holds a native graphics resource, so it is disposed as soon as the label has been
		// measured.
		gc.dispose();
		button.setLayoutData(GridDataFactory
				.swtDefaults()
				.hint(Math.max(minimumWidth, convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH)), SWT.DEFAULT)
				.create());
		return button;
	}

	private void updateActionStates()
	{
		// Any selection, single or multiple, enables both Edit and Delete, even though Edit acts
		// only on the first item.
		boolean hasSelection = !publishTargetsTableViewer.getSelection().isEmpty();
		editButton.setEnabled(hasSelection);
		deleteButton.setEnabled(hasSelection);
	}

	/**
	 * Clicking the current sort column toggles direction, for example column 0 ascending becomes
	 * descending; clicking another column, say 2, makes it the sort column ascending. A column not
	 * in this table changes nothing.
	 */
	protected void columnSelected(TableColumn column)
	{
		Table table = publishTargetsTableViewer.getTable();
		TableColumn[] cols = publishTargetsTableViewer.getTable().getColumns();

		for (int i = 0; i < cols.length; ++i)
		{
			if (cols[i] == column)
			{
				if (i == publicTargetViewerComparator.getSortedColumn())
				{
					if (publicTargetViewerComparator.isAscending())
					{
						table.setSortDirection(SWT.DOWN);
						publicTargetViewerComparator.setAscending(false);
					}
					else
					{
						table.setSortDirection(SWT.UP);
						publicTargetViewerComparator.setAscending(true);
					}
				}
				else
				{
					publicTargetViewerComparator.setSortedColumn(i);
					table.setSortColumn(column);
					publicTargetViewerComparator.setAscending(true);
					table.setSortDirection(SWT.UP);
				}
				// The table header only shows the indicator; refresh makes the viewer sort its
				// rows again with the comparator.
				publishTargetsTableViewer.refresh();
				break;
			}
		}
	}

	protected static PublishManager getPublishManager()
	{
		// Static so the content provider's input and deletions always use the plugin's single
		// manager.
		return TitaniumPublishPlugin.getDefault().getPublishManager();
	}

	/**
	 * The default shows no image and blank text in every cell, so subclasses override
	 * createPublishTargetLabelProvider to fill the columns.
	 */
	protected static class DefaultPublishTargetLabelProvider implements ITableLabelProvider
	{
		@Override
		public void addListener(ILabelProviderListener listener)
		{
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener)
		{
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			return StringUtil.EMPTY;
		}
	}

	/**
	 * Holds the sort column index and direction that columnSelected updates; the index starts at 0
	 * and ascending, matching the first column marked UP in createContents.
	 */
	protected static class DefaultPublishTargetComparator extends ViewerComparator
	{
		private boolean isAscending = true;
		private int sortedColumn;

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

		public void setSortedColumn(int sortedColumn)
		{
			this.sortedColumn = sortedColumn;
		}
	}
}
