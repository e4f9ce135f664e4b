package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;
import com.solroro.titanium.core.tiapp.TiModuleElement;
import com.solroro.titanium.core.tiapp.TiModuleElementCollection;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.ui.TitaniumUIConstants;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.util.ImageDecoratorUtil;
import com.aptana.ui.util.SWTUtils;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Small dialog to allow editing the versions of a module.
 * 
 */
public class ModuleEditDialog extends TitleAreaDialog
{

	/**
	 * Key under which the arrow label stores whether its row's deployment types are shown. The
	 * value is a Boolean.
	 */
	private static final String EXPANDED = "expanded"; //$NON-NLS-1$
	/**
	 * The first entry in every combo. Choosing it leaves that platform out of the result and
	 * blocks the single-version collapse in okPressed.
	 */
	private static final String NO_VERSION = "---"; //$NON-NLS-1$
	/**
	 * Shown in place of the "*" version. A "*" read from the edited module is mapped to this
	 * label, and the label is saved back as a null version.
	 */
	private static final String LATEST_MODULE_LABEL = MessageFormat.format(
			Messages.ModuleEditDialog_latestVersionLabel, "*"); //$NON-NLS-1$

	private TiModuleElementCollection editedModule;
	private Set<TiModuleElement> result;
	private ITiModule module;
	private String sdk;
	private Map<String, ComboViewer> platformToCombo;
	private Map<String, DeploymentTypesComposite> platformToDeployments;
	private boolean isIncludingPlatform;
	private boolean supportsDeploymentType;

	/**
	 * Create the dialog
	 * @param parentShell
	 * @param editedModule The current module information
	 * @param module The module metadata (to fill the combo with version available)
	 * @param sdk The sdk version to specify further filtering of the versions 
	 * @param isIncludingPlatform is used to edit extended module info (when we're depicting a platform org a specific sdk
	 * this should be false), and basic module info should be used 
	 */
	public ModuleEditDialog(Shell parentShell, TiModuleElementCollection editedModule, ITiModule module, String sdk,
			boolean isIncludingPlatform) {
		super(parentShell);
		this.editedModule = editedModule;
		this.module = module;
		this.sdk = sdk;
		this.isIncludingPlatform = isIncludingPlatform;
		this.platformToCombo = new HashMap<String, ComboViewer>();
		this.platformToDeployments = new HashMap<String, ModuleEditDialog.DeploymentTypesComposite>();
		// Deployment types only exist for SDK 2.2.0 and later. For example, "2.1.4" gives false,
		// which means a 2-column layout, no arrows or checkboxes, and an empty
		// platformToDeployments map.
		supportsDeploymentType = VersionUtil.compareVersions(sdk, "2.2.0") >= 0; //$NON-NLS-1$
	}

	/**
	 * Create the dialog
	 * @param parentShell
	 * @param editedModule The current module information
	 * @param module The module metadata (to fill the combo with version available)
	 * @param sdk The sdk version to specify further filtering of the versions
	 */
	public ModuleEditDialog(Shell parentShell, TiModuleElementCollection editedModule, ITiModule module, String sdk)
	{
		this(parentShell, editedModule, module, sdk, true);
	}

	/**
	 * The result is available only if the user pressed "Save"
	 * @return The changes, it returns null if the user didn't change anything or
	 * pressed cancel.
	 */
	public Set<TiModuleElement> getResult()
	{
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#getInitialSize()
	 */
	@Override
	protected Point getInitialSize()
	{
		Point shellSize = super.getInitialSize();
		// Width is fixed at 400 pixels. Height is at least 150 vertical dialog units, or the
		// default computed height if that is larger.
		return new Point(400, Math.max(convertVerticalDLUsToPixels(150),
			shellSize.y));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		String iconPath = "icons/full/wizban/module_wiz.png"; //$NON-NLS-1$
		setTitleImage(SWTUtils.getImage(MobileUIPlugin.getDefault(), iconPath,
				ImageDecoratorUtil.getCompositeWizbanDescriptor(MobileUIPlugin.imageDescriptorFromPlugin(
						"com.solroro.titanium.mobile.ui", iconPath)))); //$NON-NLS-1$
		setTitle(Messages.TiAppModulesSection_modulesSectionName);
		setMessage(Messages.ModuleEditDialog_editDialogVersionsMessageTitle);
		setDialogHelpAvailable(false);

		createVersionSelectors(dialogArea);

		// Add another separator below the title area
		Label titleBarSeparator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		titleBarSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		Dialog.applyDialogFont(dialogArea);
		return dialogArea;
	}

	private void createVersionSelectors(Composite dialogArea)
	{
		Composite composite = new Composite(dialogArea, SWT.NONE);
		// Column count must match the controls each platform row adds: arrow, label, combo and
		// link (4), or label and combo (2). Rows shift if these disagree.
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(supportsDeploymentType ? 4 : 2)
				.spacing(supportsDeploymentType ? 7 : 70, 5).margins(10, 20).create());
		composite.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).create());

		Set<String> platforms = module.getAllAvailablePlatforms();
		for (String platform : platforms)
		{
			createVersionControl(composite, platform);
		}

		// Create info row
		Composite infoComposite = new Composite(composite, SWT.NONE);
		infoComposite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(0, 10).create());
		// Spans every column so the info text takes a row of its own.
		infoComposite.setLayoutData(GridDataFactory.swtDefaults().span((supportsDeploymentType) ? 4 : 2, 1)
				.grab(false, false).create());

		createInfoLabel(dialogArea, infoComposite, Messages.ModuleEditDialog_editVersionDialogMessage);
	}

	protected void createVersionControl(Composite composite, String platform)
	{
		Label arrowLabel = null;
		if (supportsDeploymentType)
		{
			arrowLabel = new Label(composite, SWT.NONE);
			arrowLabel.setImage(SWTUtils.getImage(TitaniumUIPlugin.getDefault(),
					"/icons/full/obj16/arrowCollapse.png")); //$NON-NLS-1$
			// Starts collapsed, matching the excluded deployment composite and the collapse icon.
			arrowLabel.setData(EXPANDED, false); // start off collapsed
		}
		CLabel platformLabelIcon = createPlatformLabelIcon(composite, platform);
		final ComboViewer comboViewer = new ComboViewer(composite);
		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.getControl().setLayoutData(GridDataFactory.fillDefaults().create());

		if (supportsDeploymentType)
		{
			final Link deploymentTypeLink = new Link(composite, SWT.NONE);
			deploymentTypeLink.setText(Messages.ModuleEditDialog_deploymentTypeLink);

			final Composite deploymentTypesComposite = new Composite(composite, SWT.NONE);
			deploymentTypesComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
			// Spanning 4 columns puts the checkboxes on their own row under the platform row.
			// exclude(true) keeps that row out of the layout until it is expanded.
			GridData deployTypeGridData = GridDataFactory.swtDefaults().indent(27, 0).span(4, 1).exclude(true)
					.create();
			deploymentTypesComposite.setLayoutData(deployTypeGridData);
			createDeploymentControls(deploymentTypesComposite, platform);

			// Add listener for expanding/collapsing arrow to show deployment
			// types
			final Label arrow = arrowLabel;
			Listener expandListener = new Listener()
			{
				public void handleEvent(Event event)
				{
					// If expanded is true, we know we're collapsing (showing
					// link only)
					Object expanded = arrow.getData(EXPANDED);
					// Reads the state before toggling. A missing or non-true value counts as
					// collapsed.
					boolean isExpanded = (expanded != null && Boolean.parseBoolean(expanded.toString()));
					// visibility
					deploymentTypeLink.setVisible(isExpanded);
					deploymentTypesComposite.setVisible(!isExpanded);
					// layout
					deployTypeGridData.exclude = isExpanded;
					// arrow icon
					arrow.setImage(isExpanded ? SWTUtils.getImage(TitaniumUIPlugin.getDefault(),
							"/icons/full/obj16/arrowCollapse.png") : //$NON-NLS-1$
							SWTUtils.getImage(TitaniumUIPlugin.getDefault(),
									"/icons/full/obj16/arrowExpand.png")); //$NON-NLS-1$
					// flag data as expanded or not
					arrow.setData(EXPANDED, !isExpanded);
					// update layout/size of dialog
					composite.getParent().layout(true);
					// Keeps the current width and recomputes only the height; -1 is SWT.DEFAULT.
					Point size = composite.getShell().getSize();
					// make the width stay the same and only change the height
					size = composite.getShell().computeSize(size.x, -1, true);
					composite.getShell().setSize(size);
				}
			};

			// Hook up the expand/collapse listener to each of these controls
			// which is possible click target
			deploymentTypeLink.addListener(SWT.Selection, expandListener);
			// arrowLabel is non-null here because it is created under the same
			// supportsDeploymentType check.
			arrowLabel.addListener(SWT.MouseDown, expandListener);
			platformLabelIcon.addListener(SWT.MouseDown, expandListener);

			// make the arrow look clickable
			final Cursor cursor = new Cursor(UIUtils.getDisplay(), SWT.CURSOR_HAND);
			arrow.setCursor(cursor);
			platformLabelIcon.setCursor(cursor);
			arrow.addDisposeListener(new DisposeListener()
			{
				public void widgetDisposed(DisposeEvent e)
				{
					if (cursor != null && !cursor.isDisposed())
					{
						cursor.dispose();
					}
				}
			});
		}

		// Order is NO_VERSION, then the "latest" label (SDK 2.2.0 and later only), then the
		// versions available for this platform and SDK.
		List<String> versions = CollectionsUtil.newList(NO_VERSION);
		// FIXME Take into account if we should support '*' or not!
		if (VersionUtil.compareVersions(sdk, "2.2.0") >= 0) //$NON-NLS-1$
		{
			versions.add(LATEST_MODULE_LABEL);
		}
		versions.addAll(this.module.getAvailableVersions(platform, sdk));
		comboViewer.setInput(versions);
		comboViewer.setInput(versions);

		// Measured after the input is set, so the width hint fits the longest entry.
		Point preferredSize = comboViewer.getCombo().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		comboViewer.getCombo().setLayoutData(
				GridDataFactory.swtDefaults().hint(preferredSize.x, SWT.DEFAULT).create());

		// null means the module has no version for this platform, so NO_VERSION is shown.
		String versionForPlatform = this.editedModule.getVersionForPlatform(platform);
		Combo combo = comboViewer.getCombo();
		if (versionForPlatform != null)
		{
			if ("*".equals(versionForPlatform)) //$NON-NLS-1$
			{
				versionForPlatform = LATEST_MODULE_LABEL;
			}
			combo.setText(versionForPlatform);
		}
		else
		{
			combo.setText(NO_VERSION);
		}
		// The initial text is stored under the platform key as the baseline for the dirty check in
		// okPressed.
		comboViewer.setData(platform, combo.getText());

		platformToCombo.put(platform, comboViewer);
	}

	protected void createDeploymentControls(Composite composite, String platform)
	{
		// The edited module's types preselect the checkboxes. A null list leaves all three
		// unchecked.
		platformToDeployments.put(platform, new DeploymentTypesComposite(composite, editedModule
				.getDeploymentTypesForPlatform(platform)));
	}

	/**
	 * Create and populate the platform logo label, returning it
	 * @param composite
	 * @param platform
	 * @return
	 */
	private CLabel createPlatformLabelIcon(Composite composite, String platform)
	{
		CLabel platformLabel = new CLabel(composite, SWT.NONE);
		// special case for iphone platform, as we need to translate that to "universal"
		if ("iphone".equalsIgnoreCase(platform)) //$NON-NLS-1$
		{
			// FIXME This is a hack that can bite us in the ass!
			platformLabel.setText(StringUtil.makeFormLabel(TitaniumConstants.getTypeName("universal"))); //$NON-NLS-1$
			platformLabel.setImage(TitaniumUIConstants.getImageFor("universal")); //$NON-NLS-1$
		}
		else
		{
			platformLabel.setText(StringUtil.makeFormLabel(TitaniumConstants.getTypeName(platform)));
			platformLabel.setImage(TitaniumUIConstants.getImageFor(platform));
		}
		return platformLabel;
	}

	private void createInfoLabel(Composite dialogArea, Composite parent, String text)
	{
		Label infoImage = new Label(parent, SWT.NONE);
		infoImage.setImage(SWTUtils.getImage(TitaniumUIPlugin.getDefault(), "icons/full/obj16/information.gif")); //$NON-NLS-1$
		infoImage.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).indent(0, 3)
				.create());

		Label infoLabel = new Label(parent, SWT.WRAP);
		infoLabel.setText(text);
		final GridData infoLabelData = GridDataFactory.fillDefaults().create();
		infoLabel.setLayoutData(infoLabelData);

		// Wrap width follows the dialog area width minus 40 pixels (e.g. 400 becomes 360), so the
		// wrapping label grows in height instead of width.
		dialogArea.addListener(SWT.Resize, new Listener()
		{
			public void handleEvent(Event event)
			{
				Rectangle bounds = dialogArea.getBounds();
				infoLabelData.widthHint = bounds.width - 40;
				dialogArea.layout();
			}
		});
	}

	/*
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// Rebuilt on every OK. Changed versions and deploy-type changes both mark the dialog
		// dirty.
		result = new HashSet<TiModuleElement>();
		boolean isDirty = false;
		boolean hasNoVersion = false;
		for (Map.Entry<String, ComboViewer> entry : platformToCombo.entrySet())
		{
			ComboViewer combo = entry.getValue();
			String platform = entry.getKey();
			Object originalSelection = combo.getData(platform);
			String selectedVersion = combo.getCombo().getText();
			// Compared with the baseline text stored when the combo was filled.
			isDirty |= !selectedVersion.equals(originalSelection);

			if (!NO_VERSION.equals(selectedVersion))
			{
				// When all three checkboxes agree (all checked or all unchecked), one element
				// without a deploy type is written. Otherwise there is one element per checked
				// type.
				if (!supportsDeploymentType || deployToAll(platform)) 
				{
					result.add(new TiModuleElement(this.module.getID(), (LATEST_MODULE_LABEL.equals(selectedVersion)) ? null : selectedVersion,
							platform));
				}
				else
				{
					List<DeployType> selectedDeployTypes = getSelectedDeployTypes(platform);
					for (DeployType deployType : selectedDeployTypes)
					{
						result.add(new TiModuleElement(this.module.getID(), (LATEST_MODULE_LABEL.equals(selectedVersion)) ? null : selectedVersion,
								platform, deployType));
					}
				}
				// Deploy-type changes count only for platforms that have a version; changes under
				// NO_VERSION are ignored.
				isDirty |= hasDirtyDeployType(platform);
			}
			else
			{
				hasNoVersion = true;
			}
		}
		if (!isDirty)
		{
			// A null result means nothing changed; getResult also returns null after cancel.
			result = null;
		}
		else if (!isIncludingPlatform && !hasNoVersion && !result.isEmpty())
		{
			// The user might specify that we should not save platform specific information,
			// if all platforms have been set to the same version.
			// Then we should highlight only platform-less information
			String version = result.iterator().next().getVersion();
			boolean sameVersions = true;
			for (TiModuleElement element : result)
			{
				// the "latest" selection is stored as a null version
				if (version == null ? element.getVersion() != null : !version.equals(element.getVersion()))
				{
					sameVersions = false;
					break;
				}
			}
			if (sameVersions)
			{
				result.clear();
				// Replaces all per-platform and per-deploy-type elements with one element that has
				// no platform, so deploy types are dropped.
				result.add(new TiModuleElement(module.getID(), version, null));
			}
		}
		super.okPressed();
	}

	/**
	 * These helpers return neutral values when deployment controls were never created, because the
	 * map has no entries then.
	 */
	private boolean deployToAll(String platform)
	{
		if (!supportsDeploymentType)
		{
			return true;
		}
		DeploymentTypesComposite composite = platformToDeployments.get(platform);
		return composite.isSameSelection();
	}

	private List<DeployType> getSelectedDeployTypes(String platform)
	{
		if (!supportsDeploymentType)
		{
			return Collections.emptyList();
		}
		DeploymentTypesComposite composite = platformToDeployments.get(platform);
		return composite.getSelectedDeployTypes();
	}

	private boolean hasDirtyDeployType(String platform)
	{
		if (!supportsDeploymentType)
		{
			return false;
		}
		DeploymentTypesComposite composite = platformToDeployments.get(platform);
		return composite.isDirty();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		newShell.setText(Messages.ModuleEditDialog_modulePropertiesDialogTitle);
		super.configureShell(newShell);
	}

	/**
	 * The three deployment checkboxes of one platform, plus their state at creation for change
	 * detection.
	 */
	private class DeploymentTypesComposite
	{

		private Button developmentBt;
		private Button productionBt;
		private Button testBt;
		/**
		 * Index 0 is development, 1 production and 2 test. isDirty relies on this order.
		 */
		private boolean[] initialState = new boolean[3];

		public DeploymentTypesComposite(Composite composite, List<DeployType> deploymentTypes)
		{
			developmentBt = new Button(composite, SWT.CHECK);
			productionBt = new Button(composite, SWT.CHECK);
			testBt = new Button(composite, SWT.CHECK);

			developmentBt.setText(Messages.ModuleEditDialog_development);
			productionBt.setText(Messages.ModuleEditDialog_production);
			testBt.setText(Messages.ModuleEditDialog_test);

			// select the appropriate ones
			if (deploymentTypes != null)
			{
				for (DeployType deployType : deploymentTypes)
				{
					switch (deployType)
					{
						case PRODUCTION:
							productionBt.setSelection(true);
							initialState[1] = true;
							break;
						case DEVELOPMENT:
							developmentBt.setSelection(true);
							initialState[0] = true;
							break;
						case TEST:
							testBt.setSelection(true);
							initialState[2] = true;
							break;
					}
				}
			}
		}

		/**
		 * Returns true if there's been a change in deployment types selected
		 * (how does it differ from initial state)
		 * 
		 * @return
		 */
		public boolean isDirty()
		{
			if (initialState[0] == developmentBt.getSelection() && initialState[1] == productionBt.getSelection()
					&& initialState[2] == testBt.getSelection())
			{
				return false;
			}
			return true;
		}

		/**
		 * True when all three boxes are checked or all three are unchecked.
		 */
		public boolean isSameSelection()
		{
			boolean selection = developmentBt.getSelection();
			return productionBt.getSelection() == selection && testBt.getSelection() == selection;
		}

		public List<DeployType> getSelectedDeployTypes()
		{
			// The list always follows the order development, production, test, and holds at most
			// three entries.
			List<DeployType> selectedTypes = new ArrayList<DeployType>(3);
			if (developmentBt.getSelection())
			{
				selectedTypes.add(DeployType.DEVELOPMENT);
			}
			if (productionBt.getSelection())
			{
				selectedTypes.add(DeployType.PRODUCTION);
			}
			if (testBt.getSelection())
			{
				selectedTypes.add(DeployType.TEST);
			}
			return selectedTypes;
		}

	}

}
