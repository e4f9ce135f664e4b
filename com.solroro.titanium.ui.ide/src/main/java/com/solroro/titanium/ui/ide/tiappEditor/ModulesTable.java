/*
 * Builds and drives the modules table of the tiapp editor: one row per module ID, a name column,
 * one column per platform that supports modules, and add, edit and remove buttons beside the
 * table. updateControlsData reads the module set from the section's model and resolves the SDK it
 * targets. It loads that SDK's global modules and the project's modules into ModulesSupport, then
 * gives the viewer the set grouped into TiModuleElementCollection rows. Each button action edits
 * the shared module set, writes it back to the model, reruns updateControlsData and marks the
 * section dirty. The label provider asks ModulesSupport whether each row's module and per-platform
 * version exist for the current SDK, then greys, italicizes, tints or annotates cells to match.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.IMobilePlatformsRegistry;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.tiapp.AbstractTiModule;
import com.solroro.titanium.core.tiapp.GlobalTiModule;
import com.solroro.titanium.core.tiapp.MixedTiModule;
import com.solroro.titanium.core.tiapp.ProjectTiModule;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiModuleElement;
import com.solroro.titanium.core.tiapp.TiModuleElementCollection;
import com.solroro.titanium.core.tiapp.TiModuleElementUtil;
import com.solroro.titanium.core.tiapp.TiModulesLoader;
import com.solroro.titanium.mobile.util.MobileModulesUtil;
import com.solroro.titanium.ui.TitaniumUIConstants;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.UIPlugin;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ModulesTable {

	/**
	 * Width in pixels of every platform column; the module column is sized from it and
	 * TABLE_WIDTH.
	 */
	private static final int PLATFORM_COLUMN_WIDTH = 54;
	private static final int TABLE_WIDTH = 350;

	/**
	 * Platform id for each platform column, in column order: column index i (counting from 1) maps
	 * to PLATFORMS.get(i - 1) in getColumnType and getImage.
	 */
	private static final List<String> PLATFORMS;

	static {
		// The three fixed ids come first, so columns 1 to 3, which createControls builds
		// explicitly, map to them; registry platforms with module support are appended after them.
		// The list must be mutable for add, and the trimToSize cast below requires newList to
		// return an ArrayList.
		PLATFORMS = CollectionsUtil.newList(new String[] { "android", "iphone", "blackberry" });
		IMobilePlatformsRegistry mobilePlatformRegistry = TitaniumCorePlugin.getDefault().getMobilePlatformRegistry();
		List<IMobilePlatform> platforms = mobilePlatformRegistry.getAllPlatforms();
		for (IMobilePlatform platform : platforms) {
			if (platform.hasModulesSupport()) {
				PLATFORMS.add(platform.getType());
			}
		}
		((ArrayList<String>) PLATFORMS).trimToSize();
	}

	/**
	 * Static initializers run in textual order, so the block above has filled PLATFORMS before its
	 * size is read here.
	 */
	private static final int PLATFORM_COUNT = PLATFORMS.size();
	/**
	 * Foreground for platform cells whose module has no available version for that platform under
	 * the current SDK.
	 */
	private static final RGB LIGHT_GRAY_RGB = new RGB(220, 220, 220);
	/**
	 * Background for platform cells whose chosen version is not among the versions available for
	 * the current SDK.
	 */
	private static final RGB LIGHT_RED_RGB = new RGB(0xff, 0xdd, 0xdd);

	private TiAppModulesSection section;
	/**
	 * When true, updateControlsData returns at once, so no input is set and the table stays empty.
	 */
	private boolean isDesktop;
	private TableViewer tableViewer;

	private Button addButton;
	private Button removeButton;
	private Button editButton;
	/**
	 * The model's module set as last read by updateControlsData. Every button action changes it in
	 * place and writes it back with setModules. It stays null until that method has run with a
	 * non-null model.
	 */
	private Set<TiModuleElement> modules;
	/**
	 * Resolved SDK version, or the unknown-SDK message text when lookup fails. It is passed to
	 * version queries, dialog titles and warning messages.
	 */
	private String currentSDK;
	/**
	 * A null project disables all three buttons and skips loading project modules.
	 */
	private IProject project;
	private ModulesSupport modulesSupport;
	private ModulesLabelProvider modulesLabelProvider;

	public ModulesTable(TiAppModulesSection section, boolean isDesktop, IProject project) {
		this.section = section;
		this.isDesktop = isDesktop;
		this.project = project;

		// Starts with empty global and project maps, so every lookup returns null until
		// updateControlsData loads an SDK.
		modulesSupport = new ModulesSupport();
	}

	/**
	 * Must run before updateControlsData, which uses tableViewer. The two-column grid puts the
	 * table on the left and the button column on the right.
	 */
	public void createControls(final Composite parent, FormToolkit toolkit) {
		final Composite composite = toolkit.createComposite(parent);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		tableViewer = new TableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = tableViewer.getTable();
		table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		table.setFont(parent.getFont());

		// Create table columns
		final boolean isMacOSX = "macosx".equals(Platform.getOS());

		// Module
		final TableViewerColumn moduleColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn column = moduleColumn.getColumn();
		column.setText(Messages.ModulesTable_moduleTableHeader);
		// The module column takes what the platform columns leave of TABLE_WIDTH, but never less
		// than one platform column. With three platforms it gets 350 - 3 * 54 = 188; with six, 350
		// - 324 = 26 is raised to 54.
		column.setWidth(Math.max(PLATFORM_COLUMN_WIDTH, TABLE_WIDTH - PLATFORM_COUNT * PLATFORM_COLUMN_WIDTH));
		// Special platforms
		TableViewerColumn androidColumn = new TableViewerColumn(tableViewer, SWT.CENTER);
		column = androidColumn.getColumn();
		column.setImage(TitaniumUIConstants.getImageFor("android", isMacOSX)); //$NON-NLS-1$
		column.setWidth(PLATFORM_COLUMN_WIDTH);
		column.setToolTipText(TitaniumConstants.ANDROID_NAME);

		TableViewerColumn iosColumn = new TableViewerColumn(tableViewer, SWT.CENTER);
		column = iosColumn.getColumn();
		column.setImage(TitaniumUIConstants.getImageFor("universal", isMacOSX)); //$NON-NLS-1$
		column.setWidth(PLATFORM_COLUMN_WIDTH);
		column.setToolTipText(TitaniumConstants.IOS_NAME);

		TableViewerColumn blackberryColumn = new TableViewerColumn(tableViewer, SWT.CENTER);
		column = blackberryColumn.getColumn();
		column.setImage(TitaniumUIConstants.getImageFor("blackberry", isMacOSX)); //$NON-NLS-1$
		column.setWidth(PLATFORM_COLUMN_WIDTH);
		column.setToolTipText(TitaniumConstants.BLACKBERRY_NAME);

		// Remaining platforms
		IMobilePlatformsRegistry mobilePlatformRegistry = TitaniumCorePlugin.getDefault().getMobilePlatformRegistry();
		// Columns after the three fixed ones come from the registry and are added only for
		// platforms with module support; getColumnType maps them back through PLATFORMS.
		for (String platformId : mobilePlatformRegistry.getAllPlatformIds()) {
			IMobilePlatform mobilePlatform = mobilePlatformRegistry.getPlatformById(platformId);
			if (mobilePlatform.hasModulesSupport()) {
				TableViewerColumn platformColumn = new TableViewerColumn(tableViewer, SWT.CENTER);
				column = platformColumn.getColumn();
				column.setImage(SWTUtils.getImage(mobilePlatform.getIconPath(isMacOSX)));
				column.setWidth(PLATFORM_COLUMN_WIDTH);
				column.setToolTipText(mobilePlatform.getName());

			}

		}
		table.setHeaderVisible(true);

		// Hides rows whose collection is marked hidden; applyModulesVisibility sets that flag from
		// the platform before the input is set.
		tableViewer.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (element instanceof TiModuleElementCollection) {
					return !((TiModuleElementCollection) element).isHidden();
				}
				return true;
			}
		});

		// The input is an array of TiModuleElementCollection rows, one per module ID, so every
		// label-provider callback receives such a collection.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());

		modulesLabelProvider = new ModulesLabelProvider();
		tableViewer.setLabelProvider(modulesLabelProvider);
		// RECREATE builds a fresh tooltip for each hovered cell, taking its text from
		// ModulesLabelProvider.getToolTipText.
		ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.RECREATE);

		createButtons(composite, toolkit);

		tableViewer.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				editModule();
			}
		});

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateControlsEnablement();
			}
		});
		// With no comparator, rows keep the order of the input array, which follows the module
		// set, so editModule's position-preserving reinsert shows in the table.
		tableViewer.setComparator(null);
		// Sets the first button state; with nothing selected, remove and edit start disabled.
		updateControlsEnablement();
	}

	/**
	 * Image-only push buttons stacked in a one-column grid, each wired to addModule, editModule or
	 * removeModules.
	 */
	protected void createButtons(Composite parent, FormToolkit toolkit) {
		Composite buttons = toolkit.createComposite(parent);
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		buttons.setLayout(gridLayout);
		buttons.setLayoutData(GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).create());

		// add button
		addButton = toolkit.createButton(buttons, StringUtil.EMPTY, SWT.PUSH);
		addButton.setImage(SWTUtils.getImage(UIPlugin.getDefault(), "/icons/add.gif"));

		// edit button
		editButton = toolkit.createButton(buttons, StringUtil.EMPTY, SWT.PUSH);
		editButton.setImage(SWTUtils.getImage(UIPlugin.getDefault(), "/icons/pencil.gif"));

		// remove button
		removeButton = toolkit.createButton(buttons, StringUtil.EMPTY, SWT.PUSH);
		removeButton.setImage(SWTUtils.getImage(UIPlugin.getDefault(), "/icons/delete.gif"));

		addButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				addModule();

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing

			}
		});

		removeButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removeModules();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing

			}
		});

		editButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				editModule();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// do nothing
			}
		});
	}

	public void updateControlsEnablement() {
		// Selection events and external callers may come before createControls or after disposal;
		// nothing is done until the buttons exist and while they are still alive.
		if (editButton == null || editButton.isDisposed()) {
			return;
		}
		if (project == null) {
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
			editButton.setEnabled(false);
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
		int selectionSize = selection.size();

		removeButton.setEnabled(selectionSize > 0);
		// Edit needs exactly one row whose module ID resolves in ModulesSupport, which is the same
		// check that makes editModule return early.
		if (selectionSize == 1) {
			TiModuleElementCollection selected = (TiModuleElementCollection) selection.getFirstElement();
			editButton.setEnabled(modulesSupport.getModule(selected.getModuleID()) != null);

		} else {
			editButton.setEnabled(false);
		}
	}

	public void updateControlsData() {
		if (isDesktop) {
			return;
		}

		// Drops the previous SDK's maps and the mixed-module cache, so lookups reflect only the
		// SDK resolved now.
		modulesSupport.clear();

		ITiAppModel tiAppModel = section.getModel();
		String sdkVersion = TiAppModelUtil.getSDKVersion(tiAppModel);
		MobileSDKEntity sdk = (MobileSDKEntity) TitaniumMobileSDKLocator.getInstance().findVersion(sdkVersion);

		if (sdk != null) {
			currentSDK = sdk.getVersion();
			modulesSupport.setGlobalModules(sdk.getModules());

			if (project != null) {
				TiModulesLoader projectModulesLoader = new TiModulesLoader(project);
				Map<String, ITiModule> allProjectModules = projectModulesLoader.getModules();
				// Project modules are cut down to those that filterModules accepts for this SDK
				// version and its module API version.
				modulesSupport.setProjectModules(TiModulesLoader.filterModules(allProjectModules, currentSDK,
						sdk.getModuleAPIVersion()));
			}
		} else {
			// The message text stands in as the version; global and project maps stay empty, so
			// every row shows as unsupported.
			currentSDK = Messages.ModulesTable_unknown;
			IdeLog.logWarning(TitaniumUIIDEPlugin.getDefault(),
					"Unexpected null SDKEntity for " + sdkVersion, "com.solroro.titanium.core/debug"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (tiAppModel == null) {
			return;
		}
		modules = tiAppModel.getModules();
		applyModulesVisibility(modules);
		// Only for SDKs older than 2.2.0 are empty or "*" versions replaced with concrete ones.
		// The model is written back only when at least one version changed.
		if (VersionUtil.compareVersions(sdkVersion, "2.2.0") < 0) {
			if (applyLatestVersions(modules)) {
				tiAppModel.setModules(modules);
			}
		}

		// The table may be disposed while the model still changes; setting input on it is skipped
		// then.
		if (!tableViewer.getTable().isDisposed()) {
			tableViewer
					.setInput(TiModuleElementCollection.toTiModuleElementCollections(modules));
		}

	}

	/**
	 * Fills in a version for each element whose version is empty or "*", using the latest one
	 * available for its platform under currentSDK, and returns whether any element changed.
	 * Example: an android element with version "*" and latest "1.2" becomes "1.2" and the method
	 * returns true. Elements with a concrete version are left alone, and so is any element whose
	 * latest version comes back empty.
	 */
	private boolean applyLatestVersions(Set<TiModuleElement> modules) {
		boolean dirty = false;
		for (TiModuleElement element : modules) {
			if (!StringUtil.isEmpty(element.getVersion()) && !("*".equals(element.getVersion()))) { //$NON-NLS-1$
				continue;
			}
			ITiModule module = modulesSupport.getModule(element.getID());
			String latestVersion = MobileModulesUtil.getLatestAvailableVersion(module, element.getPlatform(),
					currentSDK);
			if (!StringUtil.isEmpty(latestVersion)) {
				element.setVersion(latestVersion);
				dirty = true;
			}
		}
		return dirty;
	}

	/**
	 * Marks each element hidden or shown by platform, which the viewer filter then honours per
	 * row.
	 */
	protected void applyModulesVisibility(Set<TiModuleElement> modules) {
		for (TiModuleElement element : modules) {
			element.setHidden(TiModulesLoader.isHiddenPlatform(element.getPlatform()));
		}
	}

	/**
	 * Offers every known module whose ID is not yet in the tiapp, adds the elements for the chosen
	 * ones, then refreshes. A module found both globally and in the project is offered as one
	 * mixed module.
	 */
	protected void addModule() {
		Map<String, ITiModule> availableModules = new HashMap<String, ITiModule>();
		for (Map.Entry<String, ITiModule> entry : modulesSupport.getGlobalModules().entrySet()) {
			String moduleName = (String) entry.getKey();
			if (!containsModule(moduleName)) {
				availableModules.put(moduleName, (ITiModule) entry.getValue());
			}
		}
		for (Map.Entry<String, ITiModule> entry : modulesSupport.getProjectModules().entrySet()) {
			String moduleName = (String) entry.getKey();
			if (!containsModule(moduleName)) {
				ITiModule globalModule = availableModules.get(moduleName);
				if (globalModule == null) {
					availableModules.put(moduleName, (ITiModule) entry.getValue());
				} else {
					availableModules.put(moduleName, createMixedModule(moduleName, (ITiModule) globalModule,
							(ITiModule) entry.getValue()));
				}
			}
		}
		ModuleSelectionDialog dialog = new ModuleSelectionDialog(UIUtils.getActiveShell(), availableModules.values(),
				true);
		dialog.setTitle(MessageFormat.format(Messages.ModulesTable_addModulesDialogTitle, currentSDK));
		dialog.setInitialPattern("?"); //$NON-NLS-1$
		if (dialog.open() == Window.OK) {
			Object[] result = dialog.getResult();
			boolean modulesChanged = false;
			for (Object item : result) {
				// Set.addAll returns true only when an element was new, so a choice that adds
				// nothing leaves modulesChanged false and the model untouched.
				modulesChanged |= modules.addAll(TiModuleElementUtil.createModuleElements(
						(ITiModule) item, currentSDK));
			}
			if (modulesChanged) {
				section.getModel().setModules(modules);
				updateControlsData();
				section.markDirty();
			}
		}
	}

	/**
	 * Builds a combined module for an ID that exists both in the SDK and in the project, merging
	 * the global entry first and the project entry second.
	 */
	protected static ITiModule createMixedModule(String moduleID, ITiModule globalModule, ITiModule projectModule) {
		MixedTiModule mixedModule = new MixedTiModule(moduleID);

		mixedModule.merge((AbstractTiModule) globalModule);
		mixedModule.merge((AbstractTiModule) projectModule);

		return mixedModule;
	}

	/**
	 * Matches by ID alone, so a module listed for any single platform counts as present and
	 * addModule does not offer it again.
	 */
	private boolean containsModule(String moduleID) {
		for (TiModuleElement element : modules) {
			if (element.getID().equals(moduleID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes every element in each selected row, covering all platforms of that module, then
	 * reselects the row just above the first removed one.
	 */
	protected void removeModules() {
		IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
		// Captured before the refresh, because updateControlsData replaces the input and so clears
		// the selection.
		final int selectionIndex = tableViewer.getTable().getSelectionIndex();

		for (Object item : selection.toArray()) {
			Set<TiModuleElement> modulesToRemove = ((TiModuleElementCollection) item).getModules();
			for (TiModuleElement module : modulesToRemove) {
				modules.remove(module);
			}
		}
		section.getModel().setModules(modules);
		updateControlsData();
		section.markDirty();
		// No modules remain, so there is nothing to reselect.
		if (modules.isEmpty()) {
			return;
		}

		// select the previous element
		section.getSection().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				Object[] input = (Object[]) tableViewer.getInput();
				// Example: removing row 3 selects row 2; removing row 0 keeps index 0, which is
				// now the next row. The bounds check covers input that shrank below the index.
				int newSelectionIndex = Math.max(0, selectionIndex - 1);
				if (input != null && input.length > 0 && newSelectionIndex < input.length) {
					tableViewer.setSelection(new StructuredSelection(input[newSelectionIndex]));
				}
			}
		});
	}

	/**
	 * Opens the edit dialog for the first selected row and swaps that row's elements for the
	 * dialog result at the same position in the set's iteration order.
	 */
	protected void editModule() {
		IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
		TiModuleElementCollection modulesCollectionToEdit = (TiModuleElementCollection) selection.getFirstElement();

		// A row whose module is unknown for the current SDK cannot be edited; the edit button is
		// disabled for such rows, but a double click still reaches this point.
		ITiModule module = modulesSupport.getModule(modulesCollectionToEdit.getModuleID());
		if (module == null) {
			return;
		}
		// pop up dialog
		ModuleEditDialog editDialog = new ModuleEditDialog(UIUtils.getActiveShell(), modulesCollectionToEdit,
				module, currentSDK);
		if (editDialog.open() == Window.OK) {
			Set<TiModuleElement> result = editDialog.getResult();
			if (result != null) {
				List<TiModuleElement> modulesList = new ArrayList<TiModuleElement>(modules);
				Set<TiModuleElement> modulesEdited = modulesCollectionToEdit.getModules();
				// The position is taken from the first edited element in a list copy of the set,
				// following the set's iteration order.
				int firstEditedModule = modulesEdited.isEmpty() ? -1 :
					modulesList.indexOf(modulesEdited.iterator().next());
				modulesList.removeAll(modulesEdited);
				// make sure that firstEditedModule fits in the valid range
				firstEditedModule = (modulesList.isEmpty()) ? 0 : Math.min(firstEditedModule, modulesList.size());
				// Example: modules [a, b, c, d] with {b, c} edited gives index 1, leaves [a, d]
				// after removal, and becomes [a, r1, r2, d]. The set is then refilled from this
				// list.
				modulesList.addAll(firstEditedModule, result);
				modules.clear();
				modules.addAll(modulesList);
				section.getModel().setModules(modules);
				updateControlsData();
				section.markDirty();
			}
		}
	}

	/**
	 * Labels every cell from the row's collection and the column being drawn, and records
	 * compatibility and warnings per row while painting so that tooltips, fonts and colours can
	 * use them.
	 */
	private class ModulesLabelProvider extends ColumnLabelProvider {

		/**
		 * Column of the cell being labelled, set in update before the per-cell getters run; all
		 * getters read it in place of a parameter.
		 */
		private int columnIndex;
		/**
		 * Warning lines per row, added while cells are painted and read by getToolTipText;
		 * duplicate lines are dropped.
		 */
		private Map<Object, List<String>> tooltips;
		/**
		 * Whether a row's module resolved when its module column was last painted. getForeground,
		 * getFont and getVersionBackground unbox this value, so column 0 must be labelled for a
		 * row before its other cells, or they throw NullPointerException.
		 */
		private Map<Object, Boolean> compatible;
		private Font italicFont;
		private Font boldFont;
		private Color nonSupportedImplicitColor;
		private Color incompatibleColor;

		ModulesLabelProvider() {
			tooltips = new HashMap<Object, List<String>>();
			compatible = new HashMap<Object, Boolean>();
		}

		@Override
		public String getToolTipText(Object element) {
			StringBuilder tooltipBuilder = new StringBuilder();
			List<String> lines = tooltips.get(element);
			if (lines == null) {
				return null;
			}
			if (lines.size() == 1) {
				tooltipBuilder.append(lines.get(0));
			} else {
				for (String line : lines) {
					tooltipBuilder.append("- "); //$NON-NLS-1$
					tooltipBuilder.append(line);
					tooltipBuilder.append('\n');
				}
			}
			String tooltip = tooltipBuilder.toString().trim();
			if (tooltip.length() == 0) {
				return null;
			}
			return tooltip;

		}

		@Override
		public void update(ViewerCell cell) {
			// Stores the column before super.update calls getText, getImage, getFont and the
			// colour getters, which all depend on it.
			this.columnIndex = cell.getColumnIndex();
			super.update(cell);
		}

		@Override
		public String getText(Object element) {
			TiModuleElementCollection module = (TiModuleElementCollection) element;
			String version = null;
			String columnType = getColumnType(columnIndex);
			if (columnType == null) {
				version = MessageFormat.format(" {0}", module.getModuleID()); //$NON-NLS-1$
			} else {
				version = module.getVersionForPlatform(columnType);
			}
			return (version != null) ? version : ""; //$NON-NLS-1$
		}

		@Override
		public Color getForeground(Object element) {
			if (!compatible.get(element).booleanValue()) {
				return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
			}
			String columnType = getColumnType(columnIndex);
			if (columnType == null) {
				return super.getForeground(element);
			}
			TiModuleElementCollection moduleElement = (TiModuleElementCollection) element;

			ITiModule tiModule = modulesSupport.getModule(moduleElement.getModuleID());
			if (tiModule != null) {
				Set<String> explicitPlatforms = moduleElement.getExplicitPlatforms();
				boolean hasImplicitPlatforms = moduleElement.hasImplicitPlatforms();
				if (hasImplicitPlatforms || explicitPlatforms.contains(columnType)) {
					Set<String> availableVersions = tiModule.getAvailableVersions(columnType, currentSDK);
					if (availableVersions.isEmpty()) {
						return getNonSupportedImplicitForeground();
					}
				}
			}
			return super.getForeground(element);

		}

		@Override
		public Color getBackground(Object element) {
			if (columnIndex == 0) {
				return super.getBackground(element);
			}

			TiModuleElementCollection module = (TiModuleElementCollection) element;
			return getVersionBackground(element, module, columnIndex);
		}

		private Color getVersionBackground(Object element, TiModuleElementCollection module, int columnIndex) {
			// Incompatible rows keep the default background; their grey text and italic font
			// already mark them.
			if (!compatible.get(element).booleanValue()) {
				return null;
			}
			Set<String> explicitPlatforms = module.getExplicitPlatforms();
			boolean hasImplicitPlatforms = module.hasImplicitPlatforms();
			String columnType = getColumnType(columnIndex);
			if (columnType != null) {
				return getVersionBackground(element, columnType, explicitPlatforms, hasImplicitPlatforms, module);
			}
			return null;

		}

		/**
		 * Maps a column index to its platform id, with null for the module column or any index
		 * past the platform columns. With three platforms, index 2 gives "iphone" and index 4
		 * gives null.
		 */
		private String getColumnType(int columnIndex) {
			if (columnIndex > 0 && columnIndex < 1 + PLATFORM_COUNT) {
				return PLATFORMS.get(columnIndex - 1);
			}
			return null;
		}

		/**
		 * For a known module on a platform it uses: no versions available adds a warning and keeps
		 * the default background; "*" keeps the default; a version not in the available set adds a
		 * warning and turns light red. A platform it does not use keeps the default.
		 */
		private Color getVersionBackground(Object element, String type, Set<String> explicitPlatforms,
				boolean hasImplicitPlatforms, TiModuleElementCollection module) {

			ITiModule tiModule = modulesSupport.getModule(module.getModuleID());
			if (tiModule != null) {
				if (hasImplicitPlatforms || explicitPlatforms.contains(type)) {
					Set<String> availableVersions = tiModule.getAvailableVersions(type, currentSDK);
					if (availableVersions.isEmpty()) {
						addTooltipLine(
								element,
								MessageFormat.format(Messages.ModulesTable_platformNotSupported, module.getModuleID(),
										type, currentSDK));
						return null;
					}
					String versionForPlatform = module.getVersionForPlatform(type);
					if ("*".equals(versionForPlatform)) { //$NON-NLS-1$
						return null;
					}
					if (!availableVersions.contains(versionForPlatform)) {
						addTooltipLine(
								element,
								MessageFormat.format(Messages.ModulesTable_versionNotSupported, module.getModuleID(),
										versionForPlatform, type, currentSDK));
						return getIncompatibleBackground();
					}
				} else {
					return null;
				}
			} else {
				// When ModulesSupport does not know the module, a platform listed explicitly is
				// greyed.
				if (explicitPlatforms.contains(type)) {
					return Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
				}
			}
			return null;

		}

		/**
		 * Created lazily on first need and reused; dispose releases it.
		 */
		private Color getNonSupportedImplicitForeground() {
			if (nonSupportedImplicitColor == null) {
				nonSupportedImplicitColor = new Color(UIUtils.getDisplay(), LIGHT_GRAY_RGB);
			}
			return nonSupportedImplicitColor;
		}

		/**
		 * Created lazily on first need and reused; dispose releases it.
		 */
		private Color getIncompatibleBackground() {
			if (incompatibleColor == null) {
				incompatibleColor = new Color(UIUtils.getDisplay(), LIGHT_RED_RGB);
			}
			return incompatibleColor;
		}

		@Override
		public Font getFont(Object element) {
			if (!compatible.get(element).booleanValue()) {
				if (italicFont == null) {
					Font tableFont = tableViewer.getTable().getFont();
					if (tableFont != null) {
						FontData[] fontData = SWTUtils.italicizedFont(tableFont);
						if (fontData != null && fontData.length > 0) {
							italicFont = new Font(tableFont.getDevice(), fontData);
						}
					}
				}
				return italicFont;
			}
			if ("*".equals(getText(element))) { //$NON-NLS-1$
				if (boldFont == null) {
					Font tableFont = tableViewer.getTable().getFont();
					if (tableFont != null) {
						FontData[] fontData = SWTUtils.boldFont(tableFont);
						fontData = SWTUtils.resizeFont(fontData, 6);
						if (!ArrayUtil.isEmpty(fontData)) {
							boldFont = new Font(tableFont.getDevice(), fontData);
						}
					}
				}
				return boldFont;
			}
			return super.getFont(element);
		}

		@Override
		public void dispose() {
			if (italicFont != null) {
				italicFont.dispose();
				italicFont = null;
			}
			if (boldFont != null) {
				boldFont.dispose();
				boldFont = null;
			}
			if (nonSupportedImplicitColor != null) {
				nonSupportedImplicitColor.dispose();
				nonSupportedImplicitColor = null;
			}
			if (incompatibleColor != null) {
				incompatibleColor.dispose();
				incompatibleColor = null;
			}
			super.dispose();
		}

		@Override
		public Image getImage(Object element) {
			TiModuleElementCollection module = (TiModuleElementCollection) element;
			if (columnIndex == 0) {
				ITiModule tiModule = modulesSupport.getModule(module.getModuleID());
				if (tiModule != null) {
					compatible.put(element, Boolean.TRUE);
					return getModuleImage(tiModule);
				} else {
					addTooltipLine(
							element,
							MessageFormat.format(Messages.ModulesTable_moduleNotSupported, module.getModuleID(),
									currentSDK));
					compatible.put(element, Boolean.FALSE);
					return SWTUtils.getImage(TitaniumUIPlugin.getDefault(), "/icons/warning.gif");
				}
			}
			// Platform columns get an image from the row's deploy types for that platform; indexes
			// past the platform columns get none.
			if (columnIndex < 1 + PLATFORM_COUNT) {
				String platform = PLATFORMS.get(columnIndex - 1);
				List<ITitaniumSDKCommandsHandler.DeployType> deploymentTypes = module
						.getDeploymentTypesForPlatform(platform);
				return getDeployTypeImage(deploymentTypes);
			}
			return null;
		}

		/**
		 * Lists are created per row on first use and skip text already present, so repainting does
		 * not repeat warnings.
		 */
		private void addTooltipLine(Object element, String tooltip) {
			List<String> lines = tooltips.get(element);
			if (lines == null) {
				lines = new ArrayList<String>(6);
				tooltips.put(element, lines);
			}
			if (!lines.contains(tooltip)) {
				lines.add(tooltip);
			}
		}

	}

	/**
	 * Picks the icon by module kind, global, project or mixed; any other object gets null.
	 */
	public static Image getModuleImage(Object element) {
		if (element instanceof GlobalTiModule) {
			return SWTUtils.getImage(TitaniumUIPlugin.getDefault(), "/icons/module.png");
		}
		if (element instanceof ProjectTiModule) {
			return SWTUtils.getImage(TitaniumUIPlugin.getDefault(), "/icons/project_module.png");
		}
		if (element instanceof MixedTiModule) {
			return SWTUtils.getImage(TitaniumUIPlugin.getDefault(), "/icons/mixed_module.png");
		}
		return null;

	}

	private static Image getDeployTypeImage(List<ITitaniumSDKCommandsHandler.DeployType> deploymentTypes) {
		if (deploymentTypes == null) {
			return null;
		}
		if (deploymentTypes.size() > 2) {
			return null;
		}
		return null;
	}

	/**
	 * Resolves module IDs against the current SDK's global modules and the project's modules, and
	 * caches the merged module built for an ID found in both.
	 */
	private class ModulesSupport {
		private Map<String, ITiModule> globalModules;
		private Map<String, ITiModule> projectModules;
		private Map<String, ITiModule> mixedModules;

		ModulesSupport() {
			clear();
		}

		void clear() {
			// Immutable empty maps stand in until the setters run; only the mixed cache is created
			// mutable.
			this.globalModules = Collections.emptyMap();
			this.projectModules = Collections.emptyMap();
			mixedModules = new HashMap<String, ITiModule>();
		}

		void setGlobalModules(Map<String, ITiModule> modules) {
			this.globalModules = modules;
		}

		void setProjectModules(Map<String, ITiModule> modules) {
			this.projectModules = modules;
		}

		public Map<String, ITiModule> getProjectModules() {
			return projectModules;
		}

		public Map<String, ITiModule> getGlobalModules() {
			return globalModules;
		}

		/**
		 * Lookup order is the mixed cache, then the project map, then the global map. An ID found
		 * only in the project returns the project module, and one missing from the project returns
		 * the global entry or null. For an ID found in both, the project entry is merged first and
		 * the global entry second into a new mixed module, which is cached, so later calls return
		 * that same instance until clear.
		 */
		ITiModule getModule(String moduleID) {
			ITiModule module = mixedModules.get(moduleID);
			if (module != null) {
				return module;
			}
			module = projectModules.get(moduleID);
			if (module == null) {
				return globalModules.get(moduleID);
			}

			if (!globalModules.containsKey(moduleID)) {
				return module;
			}
			// got here if both global module and project module have the moduleID
			MixedTiModule mixedModule = new MixedTiModule(moduleID);

			mixedModule.merge((AbstractTiModule) module);
			mixedModule.merge((AbstractTiModule) globalModules.get(moduleID));
			mixedModules.put(moduleID, mixedModule);

			return mixedModule;
		}

	}
}
