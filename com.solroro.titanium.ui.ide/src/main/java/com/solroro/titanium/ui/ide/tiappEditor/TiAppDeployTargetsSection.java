/*
 * Backs the deployment-targets part of the tiapp editor with one check box per mobile target. It
 * also keeps the manifest app type in step with the iPad box. Fixed iPhone, iPad, Android and
 * BlackBerry boxes sit beside one box per platform from the mobile platform registry, and every
 * box writes its deployment-target element through a ButtonModifyListener. Enablement comes from
 * the targets found in the project, the project and platform SDKs, and SDK preferences; it is
 * recomputed when those preferences or the preference dialog change. updateControlsEnablement
 * builds per-control messages that validateSection then posts to the form's message manager, and
 * help links explain why a box is disabled.
 */
package com.solroro.titanium.ui.ide.tiappEditor;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TiElementDefinition;
import com.solroro.titanium.core.TitaniumConstants;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.IMobilePlatform;
import com.solroro.titanium.core.mobile.IMobilePlatformsRegistry;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiManifestModel;
import com.solroro.titanium.mobile.MobileDeployTargetsDetector;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.ui.wizard.ProjectWizardMessages;
import com.solroro.titanium.ui.TitaniumUIPlugin;
import com.solroro.titanium.ui.ide.TitaniumUIIDEPlugin;
import com.solroro.titanium.ui.mobile.IMobilePlatformUI;
import com.solroro.titanium.ui.mobile.IMobilePlatformUIManager;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.aptana.ui.util.SWTUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
 * Section that controls the deployment targets in the tiapp.xml file and the app type ("ipad" or "mobile") in the
 * manifest.
 */
public class TiAppDeployTargetsSection extends AbstractTiAppSection {

	/**
	 * Lowest project SDK version that lets targets be added; updateControlsEnablement compares the
	 * project SDK against it to set supportsTargetAddition.
	 */
	private static final String TARGETS_ADDITION_MIN_SDK = "2.1.0"; //$NON-NLS-1$

	private static final String IPHONE_MESSAGE_KEY = "IPHONE_MESSAGE_KEY"; //$NON-NLS-1$

	private static final String IPAD_MESSAGE_KEY = "IPAD_MESSAGE_KEY"; //$NON-NLS-1$

	private static final String ANDROID_MESSAGE_KEY = "ANDROID_MESSAGE_KEY"; //$NON-NLS-1$

	private static final String BLACKBERRY_MESSAGE_KEY = "BLACKBERRY_MESSAGE_KEY"; //$NON-NLS-1$

	private static final String NO_DEPLOYMENT_TARGETS_MESSAGE_KEY = "NO_DEPLOYMENT_TARGETS_MESSAGE_KEY"; //$NON-NLS-1$

	/**
	 * Every key is removed from the message manager at the start of each validateSection pass, so
	 * a message from an earlier pass is not left behind.
	 */
	private static final String[] ALL_MESSAGES_KEYS = { IPHONE_MESSAGE_KEY, IPAD_MESSAGE_KEY, ANDROID_MESSAGE_KEY,
			BLACKBERRY_MESSAGE_KEY, NO_DEPLOYMENT_TARGETS_MESSAGE_KEY };

	/**
	 * The iPhone and iPad boxes and links are created only on Mac OS X, so elsewhere they stay
	 * null and every use of them is guarded.
	 */
	private Button iPhoneButton;
	private Button iPadButton;
	private Button androidButton;
	private Button blackBerryButton;
	/**
	 * Holds one box per registry platform, in registry order; platformButtonMap and
	 * platformHelpLinkMap are keyed by the same buttons.
	 */
	private List<Button> platformButtons;
	private ImageHyperlink iPhoneHelpLink;
	private ImageHyperlink iPadHelpLink;
	private ImageHyperlink androidHelpLink;
	private ImageHyperlink blackBerryHelpLink;
	private Map<Button, ImageHyperlink> platformHelpLinkMap;
	/**
	 * Rebuilt by updateControlsEnablement on each pass; null means the target has no message to
	 * show.
	 */
	private ControlMessage iPhoneControlMessage;
	private ControlMessage iPadControlMessage;
	private ControlMessage androidControlMessage;
	private ControlMessage blackBerryControlMessage;
	/**
	 * Snapshot of the four messages in a fixed order, read by validateSection; entries may be
	 * null.
	 */
	private List<ControlMessage> allControlMessages;
	private IProject project;
	private Listener selectionListener;

	/**
	 * Set from detectedTargets on each enablement pass; they drive the "no deployment target
	 * created" help text.
	 */
	private boolean iphoneTargetExists;
	private boolean androidTargetExists;
	private boolean blackBerryTargetExists;

	/**
	 * Enablement last set by updateControlsEnablement, read by isEnabled alongside the live widget
	 * state.
	 */
	private Map<Button, Boolean> enablementCache;
	/**
	 * True when the user has selected a target that detectedDeployTargets did not contain; it is
	 * forced to false when targets cannot be added.
	 */
	private boolean targetAdded;
	/**
	 * Target types found in the project folder and known to the detector; empty when there is no
	 * project.
	 */
	private Set<String> detectedDeployTargets;
	/**
	 * Stays false (its default) when the project SDK cannot be read, so boxes then revert to their
	 * initial selections.
	 */
	private boolean supportsTargetAddition;
	/**
	 * Target types present in the model when the editor opened; null when no model was available.
	 */
	private Set<String> initialTargetSelections;
	private IEclipsePreferences.IPreferenceChangeListener sdkLocationsListener;
	private Map<Button, IMobilePlatform> platformButtonMap;
	private IResourceChangeListener resourcesListener;

	public TiAppDeployTargetsSection(TiAppFormPage formPage, Composite parent) {
		super(formPage, parent, false, "tiappDeployTargetsPart"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.ide.tiappEditor.AbstractTiAppSection#initialize(java.lang.String)
	 */
	@Override
	protected void initialize(String identifier) {
		// The maps and list are created first because createControls and updateControlsEnablement
		// fill and read them.
		enablementCache = new HashMap<Button, Boolean>(6);
		platformButtons = new ArrayList<Button>();
		platformButtonMap = new HashMap<Button, IMobilePlatform>();
		platformHelpLinkMap = new HashMap<Button, ImageHyperlink>();

		// project stays null when the editor input does not adapt to IResource; detection then
		// yields an empty set and the resource listener does nothing.
		IResource resource = (IResource) formPage.getEditor().getEditorInput().getAdapter(IResource.class);
		if (resource != null) {
			project = resource.getProject();
		}

		// detect deploy targets we already have in Resources/<platform> folder
		initDetectedTargets();
		// Must run after project is set; if getModel returns null the field stays null and
		// updateCheckedState skips its revert.
		initInitialTargetSelections();

		// register resource listener
		resourcesListener = new ResourcesListener();
		// POST_CHANGE events give a complete delta after the workspace change; the listener is
		// removed in dispose.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourcesListener, IResourceChangeEvent.POST_CHANGE);

		// register preference change listeners on SDK preferences
		sdkLocationsListener = new IEclipsePreferences.IPreferenceChangeListener() {
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
				// Only changes to the Android SDK path or the BlackBerry NDK path trigger a new
				// enablement pass; other keys on the node are ignored.
				String key = event.getKey();
				if ("ANDROID_SDK_PATH".equals(key) //$NON-NLS-1$
						|| "BLACKBERRY_NDK_PATH".equals(key)) { //$NON-NLS-1$
					updateControlsEnablement();
				}
			}
		};
		// Listens on the instance-scope node of the mobile plugin; dispose removes the listener
		// from the same node.
		EclipseUtil.instanceScope()
				.getNode("com.solroro.titanium.mobile").addPreferenceChangeListener(sdkLocationsListener); //$NON-NLS-1$

		super.initialize(identifier);
	}

	@Override
	public void dispose() {
		// Both listeners are unregistered before super.dispose so neither calls into the section's
		// widgets after it is torn down.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourcesListener);
		EclipseUtil.instanceScope()
				.getNode("com.solroro.titanium.mobile").removePreferenceChangeListener(sdkLocationsListener); //$NON-NLS-1$
		super.dispose();
	}

	/**
	 * Intersects the detector's result for the project location with all possible targets, so only
	 * known target names remain. For example, found {android, docs} and possible {iphone, ipad,
	 * android, blackberry} gives {android}. An empty intersection or no project gives an empty
	 * set.
	 */
	protected void initDetectedTargets() {
		if (project != null) {
			// run detector and then intersect between detected targets in project folder and all possible targets
			Collection<String> intersection = CollectionsUtil.intersect(
					MobileDeployTargetsDetector.detect(project.getLocation()),
					MobileDeployTargetsDetector.getAllPossibleTargets());
			if (CollectionsUtil.isEmpty(intersection)) {
				detectedDeployTargets = Collections.emptySet();
			} else {
				detectedDeployTargets = (Set<String>) intersection;
			}
		} else {
			detectedDeployTargets = Collections.emptySet();
		}
	}

	/**
	 * Reads the initial targets from the model; updateCheckedState later uses them to undo
	 * selections that cannot be saved.
	 */
	protected void initInitialTargetSelections() {
		ITiAppModel model = getModel();
		if (model != null) {
			// fetch initial deploy target selections
			initialTargetSelections = TiAppModelUtil.getDeployTargetsTypes(model);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.ide.tiappEditor.AbstractTiAppSection#getSectionName()
	 */
	@Override
	protected String getSectionName() {
		return Messages.TiAppDeployTargetsSection_deploymentTargets;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.ide.tiappEditor.AbstractTiAppSection#createControls()
	 */
	@Override
	protected void createControls() {
		// Builds the check boxes, their help links and the SDK link inside the section. Each box
		// gets a ButtonModifyListener that edits its deployment-target element and the shared
		// selectionListener.
		FormToolkit toolkit = getManagedForm().getToolkit();
		Section section = getSection();

		TableWrapData td = new TableWrapData();
		td.align = TableWrapData.FILL;
		td.grabHorizontal = true;
		section.setLayoutData(td);

		Composite parent = toolkit.createComposite(section);
		TableWrapData twd = new TableWrapData(256, 128);
		twd.grabHorizontal = true;
		parent.setLayoutData(twd);

		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parent.setLayout(new GridLayout(1, false));

		Composite composite = toolkit.createComposite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 250;
		composite.setLayoutData(gd);

		// iOS boxes are created only on Mac OS X; each box is followed by its help link so they
		// pair up across the two-column grid.
		if (Platform.OS_MACOSX.equals(Platform.getOS())) {
			iPadButton = toolkit.createButton(composite, "iPad", SWT.CHECK); //$NON-NLS-1$
			iPadHelpLink = toolkit.createImageHyperlink(composite, SWT.LEFT);
			iPhoneButton = toolkit.createButton(composite, "iPhone", SWT.CHECK); //$NON-NLS-1$
			iPhoneHelpLink = toolkit.createImageHyperlink(composite, SWT.LEFT);
		}
		androidButton = toolkit.createButton(composite, "Android", SWT.CHECK); //$NON-NLS-1$
		androidHelpLink = toolkit.createImageHyperlink(composite, SWT.LEFT);

		blackBerryButton = toolkit.createButton(composite, "BlackBerry", SWT.CHECK); //$NON-NLS-1$
		blackBerryHelpLink = toolkit.createImageHyperlink(composite, SWT.LEFT);

		// Runs on every box toggle: the app type in the manifest is updated, the SDK section
		// refreshes its Android runtime control, and targetAdded is recomputed. For example,
		// detected {android} and selected {android, iphone} leaves {iphone} after removeAll, so
		// targetAdded becomes true.
		selectionListener = new Listener() {

			public void handleEvent(Event event) {
				updateManifest();
				formPage.getSDKSection().updateAndroidRuntimeControl();

				// were new deployment targets selected?
				Set<String> selectedDeployTargets = getSelectedDeployTargets();
				// removeAll works on the new set returned by getSelectedDeployTargets, so
				// detectedDeployTargets itself is left unchanged.
				selectedDeployTargets.removeAll(detectedDeployTargets);
				targetAdded = !selectedDeployTargets.isEmpty();
			}
		};

		IMobilePlatformsRegistry platformManager = getPlatformManager();
		List<String> platformIds = platformManager.getAllPlatformIds();
		// One box and help link is created per registry platform, labelled with the platform name,
		// and recorded in both maps for later lookups.
		for (String id : platformIds) {
			IMobilePlatform platform = platformManager.getPlatformById(id);
			Button button = toolkit.createButton(composite, platform.getName(), SWT.CHECK);
			platformButtons.add(button);
			platformButtonMap.put(button, platform);
			ImageHyperlink helpLink = toolkit.createImageHyperlink(composite, SWT.LEFT);
			platformHelpLinkMap.put(button, helpLink);
			// The XPath selects the deployment target whose device matches the quoted platform
			// type.
			String targetXPath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX + StringUtil.quote(platform.getType());
			// The ButtonModifyListener is added before selectionListener; SWT calls listeners in
			// the order added, so the model edit comes before the manifest update.
			button.addListener(SWT.Selection, new ButtonModifyListener(this, button,
					TiElementDefinition.DEPLOYMENT_TARGET, targetXPath, true));
			button.addListener(SWT.Selection, selectionListener);
		}

		if (iPadButton != null) {
			String iphoneTargetXPath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
					+ StringUtil.quote("iphone"); //$NON-NLS-1$
			String ipadTargetXPath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
					+ StringUtil.quote("ipad"); //$NON-NLS-1$
			iPhoneButton.addListener(SWT.Selection, new ButtonModifyListener(this, iPhoneButton,
					TiElementDefinition.DEPLOYMENT_TARGET, iphoneTargetXPath, true));
			iPadButton.addListener(SWT.Selection, new ButtonModifyListener(this, iPadButton,
					TiElementDefinition.DEPLOYMENT_TARGET, ipadTargetXPath, true));
			iPhoneButton.addListener(SWT.Selection, selectionListener);
			iPadButton.addListener(SWT.Selection, selectionListener);
		}

		String androidTargetXPath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
				+ StringUtil.quote("android"); //$NON-NLS-1$
		androidButton.addListener(SWT.Selection, new ButtonModifyListener(this, androidButton,
				TiElementDefinition.DEPLOYMENT_TARGET, androidTargetXPath, true));
		androidButton.addListener(SWT.Selection, selectionListener);

		if (blackBerryButton != null) {
			String blackBerryTargetXPath = TitaniumConstants.DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX
					+ StringUtil.quote("blackberry"); //$NON-NLS-1$
			blackBerryButton.addListener(SWT.Selection, new ButtonModifyListener(this, blackBerryButton,
					TiElementDefinition.DEPLOYMENT_TARGET, blackBerryTargetXPath, true));
			blackBerryButton.addListener(SWT.Selection, selectionListener);
		}

		// Opens the Titanium preference pages so the user can set SDK locations, then recomputes
		// enablement.
		Hyperlink link = toolkit.createHyperlink(composite, Messages.TiAppDeployTargetsSection_sdkConfigure, 0);
		link.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// The fixed page IDs form a list that can grow, because pages contributed by each
				// platform UI are appended below.
				List<String> ids = CollectionsUtil.newList("com.solroro.titanium.preference.page", //$NON-NLS-1$
						"com.solroro.titanium.ios.preference.page", //$NON-NLS-1$
						"com.solroro.titanium.android.preference.page", //$NON-NLS-1$
						"com.solroro.titanium.keystore.preference.page", //$NON-NLS-1$
						"com.solroro.titanium.blackberry.preference.page"); //$NON-NLS-1$
				List<String> platformIds = getPlatformManager().getAllPlatformIds();
				IMobilePlatformUIManager platformUIManager = getPlatformUIManager();
				for (String id : platformIds) {
					IMobilePlatformUI platformUI = platformUIManager.getContributorById(id);
					if (platformUI != null) {
						String prefId = platformUI.getPreferencePageID();
						if (!StringUtil.isEmpty(prefId)) {
							ids.add(prefId);
						}
					}
				}
				// Opens on the main Titanium page and limits the dialog to the collected page IDs.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
						getSection().getShell(), "com.solroro.titanium.preference.page", //$NON-NLS-1$
						ids.toArray(new String[ids.size()]),
						null);
				// Blocking keeps the enablement update and refresh from running until the dialog
				// closes, so they see the saved preferences.
				dialog.setBlockOnOpen(true);
				dialog.open();

				// enablement may have changed due to SDK preferences changes; lets reflect those
				updateControlsEnablement();
				refresh();
			}
		});

		// Help links get their image and listener only after all boxes exist, since the setup
		// reads the link fields and the platform link map.
		configureTargetsHelpLinks();

		section.setClient(parent);
		section.setExpanded(true);
		toolkit.paintBordersFor(parent);
	}

	/**
	 * Gathers the type of each box that is selected and enabled. Missing or disposed boxes are
	 * skipped, and the caller gets a new set it may change.
	 */
	protected Set<String> getSelectedDeployTargets() {
		Set<String> selectedTargets = new HashSet<String>(5);
		if (isSelectedAndEnabled(iPhoneButton)) {
			selectedTargets.add("iphone"); //$NON-NLS-1$
		}
		if (isSelectedAndEnabled(iPadButton)) {
			selectedTargets.add("ipad"); //$NON-NLS-1$
		}
		if (isSelectedAndEnabled(androidButton)) {
			selectedTargets.add("android"); //$NON-NLS-1$
		}
		if (isSelectedAndEnabled(blackBerryButton)) {
			selectedTargets.add("blackberry"); //$NON-NLS-1$
		}
		for (Button button : platformButtons) {
			if (isSelectedAndEnabled(button)) {
				IMobilePlatform platform = platformButtonMap.get(button);
				if (platform != null) {
					selectedTargets.add(platform.getType());
				}
			}
		}
		return selectedTargets;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.ide.tiappEditor.AbstractTiAppSection#updateControlsEnablement()
	 */
	@Override
	protected void updateControlsEnablement() {
		// Recomputes the enablement of every box, the help-link text and the control messages,
		// then reapplies checked state and link visibility. Platform SDK support comes from the
		// SDK section and is empty when that section is absent.
		Set<String> supportedPlatformSDKs = Collections.emptySet();
		TiAppSDKSection sdkSection = formPage.getSDKSection();
		if (sdkSection != null) {
			supportedPlatformSDKs = sdkSection.getSupportedPlatformSDKs();
		}
		// skip adding deploy target if SDK is less than 2.1.0
		try {
			// compareVersions("2.1.0", version) is zero or negative when the project SDK is 2.1.0
			// or newer. For example, 3.0.0 allows targets to be added, while 2.0.1 does not.
			SDKEntity projectSDK = sdkSection.getProjectSDK();
			supportsTargetAddition = VersionUtil.compareVersions(TARGETS_ADDITION_MIN_SDK, projectSDK.getVersion()) <= 0;
		} catch (CoreException e) {
			IdeLog.logError(TitaniumUIIDEPlugin.getDefault(), "Could not determine the project's SDK level", e); //$NON-NLS-1$
		}
		// Without target addition, no selection can count as a newly added target.
		if (!supportsTargetAddition) {
			targetAdded = false;
		}

		// Before 2.1.0 only targets found in the project can be enabled. From 2.1.0 on, each
		// possible target with a supported platform SDK can be enabled, as long as a project
		// exists.
		Set<String> detectedTargets = detectedDeployTargets;
		if (project != null && supportsTargetAddition) {
			// if SDK is >= 2.1.0, every possible target that has a supported platform SDK can be added
			detectedTargets = new HashSet<String>(CollectionsUtil.intersect(
					MobileDeployTargetsDetector.getAllPossibleTargets(), supportedPlatformSDKs));
		}

		boolean enabled = false;

		// iOS can be either iPhone or iPad, both should have the same enablement aspects
		SDKEntity latestSupportedSDK = IOSSDKLocator.getInstance().getLatestVersion();
		// The iPhone and iPad boxes share this condition: an iOS SDK must be found.
		boolean iOSAvailable = latestSupportedSDK != null;

		if (iPhoneButton != null && !iPhoneButton.isDisposed()) {

			// The iPad box is handled here too, because both iOS boxes are created together.
			iphoneTargetExists = detectedTargets.contains("iphone"); //$NON-NLS-1$
			enabled = iOSAvailable && iphoneTargetExists;
			iPhoneButton.setEnabled(enabled);
			enablementCache.put(iPhoneButton, enabled);
			// The iPad box can only be enabled when the iPhone box is enabled and the iOS SDK
			// supports iPad.
			enabled = iPhoneButton.getEnabled() && IOSSDKLocator.getInstance().isIPadSupported();
			iPadButton.setEnabled(enabled);
			enablementCache.put(iPadButton, enabled);

			// A missing target takes precedence and is explained through the help links with no
			// form message. Otherwise a message is built for a missing SDK or for a disabled iPad
			// box.
			if (!iphoneTargetExists) {
				iPhoneHelpLink.setData(NLS.bind(Messages.TiAppDeployTargetsSection_noDeployTargetCreated,
						"iPhone")); //$NON-NLS-1$
				iPadHelpLink.setData(NLS.bind(Messages.TiAppDeployTargetsSection_noDeployTargetCreated,
						"iPad")); //$NON-NLS-1$
				iPadControlMessage = null;
				iPhoneControlMessage = null;
			} else if (!iOSAvailable && iPhoneButton.isEnabled()) {
				iPhoneControlMessage = new ControlMessage(iPhoneButton,
						ProjectWizardMessages.NewMobileProjectCreationPage_missing_iOS_SDK_info, IMessageProvider.INFORMATION,
						IPHONE_MESSAGE_KEY);
			} else if (!iPadButton.isEnabled()) {
				iPadControlMessage = new ControlMessage(iPadButton,
						ProjectWizardMessages.NewMobileProjectCreationPage_iPad_SDK_version_requirement_info,
						IMessageProvider.INFORMATION, IPAD_MESSAGE_KEY);
			} else {
				iPadControlMessage = null;
				iPhoneControlMessage = null;
			}
		}

		// BlackBerry needs three things at once: the selected SDK supports the platform, an NDK is
		// found, and the target exists. For example, support and target with no NDK leaves the box
		// disabled and shows the missing-NDK help text.
		if (blackBerryButton != null && !blackBerryButton.isDisposed()) {
			boolean hasCompatibleBlackBerrySDK = supportedPlatformSDKs
					.contains("blackberry"); //$NON-NLS-1$
			boolean blackBerrySDKAvailable = BlackBerrySDKLocator.getInstance().getLatestVersion() != null;
			blackBerryTargetExists = detectedTargets.contains("blackberry"); //$NON-NLS-1$

			enabled = hasCompatibleBlackBerrySDK && blackBerrySDKAvailable && blackBerryTargetExists;
			blackBerryButton.setEnabled(enabled);
			enablementCache.put(blackBerryButton, enabled);

			// Help-link text is used for a missing target or a missing NDK with a compatible SDK;
			// an unsupported SDK produces an error message that blocks validation.
			if (!blackBerryTargetExists) {
				blackBerryHelpLink.setData(NLS.bind(Messages.TiAppDeployTargetsSection_noDeployTargetCreated,
						"BlackBerry")); //$NON-NLS-1$
				blackBerryControlMessage = null;
			} else if (hasCompatibleBlackBerrySDK && !blackBerrySDKAvailable) {
				blackBerryHelpLink.setData(Messages.TiAppDeployTargetsSection_missingBlackBerryNDKInfo);
				blackBerryControlMessage = null;
			} else if (!blackBerrySDKAvailable && blackBerryButton.isEnabled()) {
				blackBerryControlMessage = new ControlMessage(blackBerryButton,
						ProjectWizardMessages.NewMobileProjectCreationPage_missing_BlackBerry_SDK_info,
						IMessageProvider.INFORMATION, BLACKBERRY_MESSAGE_KEY);
			} else if (!hasCompatibleBlackBerrySDK) {
                blackBerryControlMessage = new ControlMessage(blackBerryButton,
                        NLS.bind(
                                ProjectWizardMessages.NewMobileProjectCreationPage_singleSDKCompatibilityProblem,
                                "BlackBerry"), IMessageProvider.ERROR, //$NON-NLS-1$
                        BLACKBERRY_MESSAGE_KEY);
			} else {
				blackBerryControlMessage = null;
			}
		}

		// Android needs both a found SDK and a target; the help link explains a missing target.
		if (!SWTUtils.isControlDisposed(androidButton)) {
			boolean androidSDKAvailable = AndroidSDKLocator.getInstance().getLatestVersion() != null;
			androidTargetExists = detectedTargets.contains("android"); //$NON-NLS-1$

			// Enable Android if the SDK is available and a target was created
			enabled = androidSDKAvailable && androidTargetExists;
			androidButton.setEnabled(enabled);
			enablementCache.put(androidButton, enabled);

			// Show either "missing Android SDK" or "no deployment target created" message
			if (!androidTargetExists) {
				androidHelpLink.setData(NLS.bind(Messages.TiAppDeployTargetsSection_noDeployTargetCreated,
						"Android")); //$NON-NLS-1$
				androidControlMessage = null;
			} else if (!androidSDKAvailable && androidButton.isEnabled()) {
				// When another target already has a message, the missing Android SDK becomes a
				// combined error. Otherwise it is informational if an iOS SDK exists, and an error
				// if not.
				if (iPhoneControlMessage != null || iPadControlMessage != null || blackBerryControlMessage != null) {
					// Other control messages exist. Display appropriate message and make
					// it an error.
					androidControlMessage = new ControlMessage(androidButton,
							ProjectWizardMessages.NewMobileProjectCreationPage_missing_SDKs_error,
							IMessageProvider.ERROR, ANDROID_MESSAGE_KEY);
				} else {
					// No other messages. The message is informational if there is an iOS SDK, otherwise an error.
					int messageType = iOSAvailable ? IMessageProvider.INFORMATION : IMessageProvider.ERROR;
					androidControlMessage = new ControlMessage(androidButton,
							ProjectWizardMessages.NewMobileProjectCreationPage_missing_Android_SDK_info, messageType,
							ANDROID_MESSAGE_KEY);
				}
			} else {
				androidControlMessage = null;
			}
		}

		// Each contributed box is enabled when the selected SDK supports its platform and a
		// platform SDK is found. The help text distinguishes an unsupported SDK from a missing
		// one.
		for (Button button : platformButtons) {
			if (SWTUtils.isControlDisposed(button)) {
				// Returning here also skips building allControlMessages, updateCheckedState and
				// updateTargetsHelpLinks for this pass.
				return;
			}
			IMobilePlatform platform = platformButtonMap.get(button);
			if (platform != null) {
				// Support is checked against the SDK chosen in the SDK section, not against the
				// project SDK used for supportsTargetAddition.
				boolean isSupported = platform.isSDKSupporting(sdkSection.getSelectedSDK());
				boolean isEnabled = isSupported && platform.getLatestPlatformSDK() != null;
				button.setEnabled(isEnabled);
				enablementCache.put(button, isEnabled);
				if (!isSupported) {
					// SDK doesn't support this platform
					ImageHyperlink helpLink = platformHelpLinkMap.get(button);
					helpLink.setData(NLS.bind(
							ProjectWizardMessages.NewMobileProjectCreationPage_singleSDKCompatibilityProblem,
							platform.getName()));
				} else if (!isEnabled) {
					// missing SDK for platform
					ImageHyperlink helpLink = platformHelpLinkMap.get(button);
					helpLink.setData(NLS.bind(ProjectWizardMessages.NewMobileProjectCreationPage_missingSingleSDK,
							platform.getName()));
				}
			}
		}

		// validateSection reads this list in this order, so an earlier entry's message is added
		// first.
		allControlMessages = Arrays.asList(iPhoneControlMessage, iPadControlMessage, androidControlMessage,
				blackBerryControlMessage);

		// Checked state is reapplied after enablement changes, then link visibility, which depends
		// on both enablement and link data.
		updateCheckedState();
		updateTargetsHelpLinks();
	}

	/**
	 * Before 2.1.0, or when the SDK could not be read, every box selected now but not selected
	 * initially is cleared, so only the original targets remain. Nothing is reverted when the
	 * initial selections are unknown.
	 */
	private void updateCheckedState() {
		if (!supportsTargetAddition && initialTargetSelections != null) {
			// for SDKs < 2.1.0, the set of selected checkboxes can't be changed; we revert to whatever was initially
			// set
			if (isSelected(iPhoneButton) && !initialTargetSelections.contains("iphone")) { //$NON-NLS-1$
				iPhoneButton.setSelection(false);
			}
			if (isSelected(iPadButton) && !initialTargetSelections.contains("ipad")) { //$NON-NLS-1$
				iPadButton.setSelection(false);
			}
			if (isSelected(androidButton) && !initialTargetSelections.contains("android")) { //$NON-NLS-1$
				androidButton.setSelection(false);
			}
			if (isSelected(blackBerryButton) && !initialTargetSelections.contains("blackberry")) { //$NON-NLS-1$
				blackBerryButton.setSelection(false);
			}
			for (Button button : platformButtons) {
				if (isSelected(button)) {
					IMobilePlatform platform = platformButtonMap.get(button);
					if (platform != null && !initialTargetSelections.contains(platform.getType())) {
						button.setSelection(false);
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.ide.tiappEditor.AbstractTiAppSection#updateControlsData()
	 */
	@Override
	protected void updateControlsData() {
		// Pushes the model's deployment targets into the boxes; contributed boxes are matched by
		// their platform type.
		ITiAppModel model = formPage.getTiAppModel();

		if (iPhoneButton != null) {
			iPhoneButton.setSelection(TiAppModelUtil.isIPhoneDeployTarget(model));
			iPadButton.setSelection(TiAppModelUtil.isIPadDeployTarget(model));
		}

		// set UI state
		androidButton.setSelection(TiAppModelUtil.isAndroidDeployTarget(model));
		if (blackBerryButton != null) {
			blackBerryButton.setSelection(TiAppModelUtil.isBlackBerryDeployTarget(model));
		}
		for (Button button : platformButtons) {
			if (platformButtonMap.get(button) != null) {
				button.setSelection(TiAppModelUtil
						.isDeployTarget(model, platformButtonMap.get(button).getType()));
			}
		}
	}

	/**
	 * Every help link shares one listener built with the "why disabled" label and the workbench's
	 * link-to-help image. Visibility is then set from the current enablement.
	 */
	protected void configureTargetsHelpLinks() {
		HelpLinkListener helpLinkListener = new HelpLinkListener(
				Messages.TiAppDeployTargetsSection_whyDisabledLabel);
		Image image = PlatformUI.getWorkbench().getSharedImages().getImage("IMG_LCL_LINKTO_HELP"); //$NON-NLS-1$
		if (iPadHelpLink != null) {
			iPadHelpLink.setImage(image);
			iPhoneHelpLink.setImage(image);
			iPadHelpLink.addHyperlinkListener(helpLinkListener);
			iPhoneHelpLink.addHyperlinkListener(helpLinkListener);
		}
		androidHelpLink.setImage(image);
		androidHelpLink.addHyperlinkListener(helpLinkListener);

		if (blackBerryHelpLink != null) {
			blackBerryHelpLink.setImage(image);
			blackBerryHelpLink.addHyperlinkListener(helpLinkListener);
		}

		// Contributed platform links are set up the same way as the fixed ones.
		Collection<ImageHyperlink> helpLinks = platformHelpLinkMap.values();
		for (ImageHyperlink helpLink : helpLinks) {
			helpLink.setImage(image);
			helpLink.addHyperlinkListener(helpLinkListener);
		}

		updateTargetsHelpLinks();
	}

	/*
	 * Shows the help link of each disabled target that has an explanation attached.
	 */
	protected void updateTargetsHelpLinks() {
		// A link's data holds its explanation text, set by updateControlsEnablement; a link
		// without data stays hidden even when its box is disabled.
		if (iPhoneHelpLink != null) {
			iPhoneHelpLink.setVisible(!iPhoneButton.isEnabled() && iPhoneHelpLink.getData() != null);
			iPadHelpLink.setVisible(!iPadButton.isEnabled() && iPadHelpLink.getData() != null);
		}

		androidHelpLink.setVisible(!androidButton.isEnabled() && androidHelpLink.getData() != null);
		if (blackBerryHelpLink != null) {
			blackBerryHelpLink.setVisible(!blackBerryButton.isEnabled() && blackBerryHelpLink.getData() != null);
		}

		for (Button button : platformButtons) {
			ImageHyperlink helpLink = platformHelpLinkMap.get(button);
			if (helpLink != null) {
				helpLink.setVisible(!button.isEnabled() && helpLink.getData() != null);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.ide.tiappEditor.AbstractTiAppSection#validateSection()
	 */
	@Override
	public boolean validateSection() {
		// Fails early when the basic section is invalid or the model is invalid, without touching
		// any messages.
		if (!formPage.getBasicSection().validateSection()) {
			return false;
		}

		if (!formPage.getTiAppModel().isValid()) {
			return false;
		}

		IMessageManager messageManager = formPage.getManagedForm().getMessageManager();

		boolean hasError = false;
		// Previous messages are cleared by key so each pass starts from an empty set of this
		// section's messages.
		for (String key : ALL_MESSAGES_KEYS) {
			messageManager.removeMessage(key);
		}
		// Each non-null message is posted, attached to its control when the control is enabled.
		// Any ERROR type makes validation fail after all messages have been posted.
		for (ControlMessage cm : allControlMessages) {
			if (cm != null) {
				if (cm.messageType == IMessageProvider.ERROR) {
					hasError = true;
				}
				// A disabled control gets its message as a form-level message rather than one
				// attached to the control.
				if (cm.control.isEnabled()) {
					messageManager.addMessage(cm.messageKey, cm.message, null, cm.messageType, cm.control);
				} else {
					messageManager.addMessage(cm.messageKey, cm.message, null, cm.messageType);
				}
			}
		}
		if (hasError) {
			return false;
		}

		// if none of the checkboxes are checked
		boolean hasChecked = (isIPhone() || isIPad() || isAndroid() || isBlackBerry() || hasPlatformSelected());
		// With no enabled and selected target, validation fails. It shows an error on the Android
		// box if some contributed platform supports the selected SDK, and otherwise a warning that
		// no targets were detected.
		if (!hasChecked) {
			if (hasSupportedPlatforms()) {
				messageManager.removeMessages(androidButton);
				messageManager.addMessage(NO_DEPLOYMENT_TARGETS_MESSAGE_KEY,
						Messages.TiAppDeployTargetsSection_noCheckedDeploymentTargetsError, null,
						IMessageProvider.ERROR, androidButton);
			} else {
				messageManager.addMessage(NO_DEPLOYMENT_TARGETS_MESSAGE_KEY,
						Messages.TiAppDeployTargetsSection_noDeployTargetsDetected, null, IMessageProvider.WARNING);
			}
			return false;
		}

		// we do have a deploy target but display info messages for disabled targets (disabled targets that have
		// associated controls)
		boolean hasInfoMessage = false;
		// Informational messages are posted again attached to their control. For a disabled
		// control the key is removed first, which replaces the form-level copy added above.
		for (ControlMessage cm : allControlMessages) {
			if (cm != null) {
				if (cm.messageType == IMessageProvider.INFORMATION) {
					if (!cm.control.isEnabled()) {
						messageManager.removeMessage(cm.messageKey);
					}
					messageManager.addMessage(cm.messageKey, cm.message, null, cm.messageType, cm.control);
					hasInfoMessage = true;
				}
			}
		}

		// Valid, but the info messages stay, so the per-button cleanup below is skipped.
		if (hasInfoMessage) {
			return true;
		}

		// there are no messages left... remove everything
		if (iPhoneButton != null) {
			// With no messages left, anything still attached to a box is cleared before reporting
			// success.
			messageManager.removeMessages(iPhoneButton);
		}
		if (iPadButton != null) {
			messageManager.removeMessages(iPadButton);
		}
		if (blackBerryButton != null) {
			messageManager.removeMessages(blackBerryButton);
		}
		messageManager.removeMessages(androidButton);
		for (Button button : platformButtons) {
			messageManager.removeMessages(button);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.solroro.titanium.ui.ide.tiappEditor.AbstractTiAppSection#commit(boolean)
	 */
	@Override
	public void commit(boolean onSave) {
		// The manifest is saved only on a real save, before the base class commits.
		if (onSave) {
			formPage.getManifestModel().save();
		}
		super.commit(onSave);
	}

	/**
	 * @return true if the Android target is enabled and selected.
	 */
	protected boolean isAndroid() {
		// Reads the live widget state, not enablementCache, unlike isSelectedAndEnabled.
		return !(androidButton == null || androidButton.isDisposed()) && (androidButton.isEnabled() && androidButton.getSelection());
	}

	/**
	 * @return true if the BlackBerry target is enabled and selected.
	 */
	protected boolean isBlackBerry() {
		return !(blackBerryButton == null || blackBerryButton.isDisposed()) && (blackBerryButton.isEnabled() && blackBerryButton.getSelection());
	}

	/**
	 * @return true if the iPad target is enabled and selected.
	 */
	protected boolean isIPad() {
		return !(iPadButton == null || iPadButton.isDisposed()) && (iPadButton != null && iPadButton.isEnabled() && iPadButton.getSelection());
	}

	/**
	 * @return true if the iPhone target is enabled and selected.
	 */
	protected boolean isIPhone() {
		return !(iPhoneButton == null || iPhoneButton.isDisposed()) && (iPhoneButton != null && iPhoneButton.isEnabled() && iPhoneButton.getSelection());
	}

	/**
	 * @return true if any contributed platform target is enabled and selected.
	 */
	protected boolean hasPlatformSelected() {
		// Disposed boxes are skipped; the first enabled and selected box ends the scan.
		for (Button button : platformButtons) {
			if (!button.isDisposed() && button.isEnabled() && button.getSelection()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Updates the app type in the manifest.
	 */
	protected void updateManifest() {
		// Does nothing without a project, since the manifest belongs to it.
		if (project == null) {
			return;
		}

		// The type is "ipad" only when the iPad box is enabled and selected; any other case,
		// including no iOS boxes, gives "mobile".
		String appType = isIPad() ? "ipad" : "mobile"; //$NON-NLS-1$ //$NON-NLS-2$
		TiManifestModel manifestModel = formPage.getManifestModel();
		manifestModel.setMetadata(TiManifestModel.METADATA.TYPE, appType);
		// The editor is marked dirty only if setting the type changed the manifest.
		if (manifestModel.isDirty()) {
			markDirty();
		}
	}

	protected boolean isDeployTargetsUpdateRequired() {
		// A targets update is required only when the SDK allows targets to be added and a new
		// target was selected.
		if (supportsTargetAddition && targetAdded) {
			return true;
		}

		return false;
	}

	/**
	 * Null or disposed buttons count as not selected and enabled, so callers need not check for
	 * missing iOS boxes.
	 */
	private boolean isSelectedAndEnabled(Button button) {
		if (button != null && !button.isDisposed() && isEnabled(button) && isSelected(button)) {
			return true;
		}
		return false;
	}

	private boolean isSelected(Button button) {
		if (button != null && !button.isDisposed() && button.getSelection()) {
			return true;
		}
		return false;
	}

	private boolean isEnabled(Button button) {
		if (button != null && !button.isDisposed()) {
			// Returns false only when both the cached value and the widget say disabled. For
			// example, cached true with the widget disabled still returns true.
			boolean cached = enablementCache.get(button);
			// if cached enablement was false or the button is currently disabled, return false
			return !(!cached && !button.isEnabled());
		}
		return false;
	}

	protected IMobilePlatformsRegistry getPlatformManager() {
		// Registry that supplies the contributed platforms and their IDs.
		return TitaniumCorePlugin.getDefault().getMobilePlatformRegistry();
	}

	protected IMobilePlatformUIManager getPlatformUIManager() {
		// Supplies the UI contributors whose preference pages are added to the SDK dialog.
		return TitaniumUIPlugin.getDefault().getMobilePlatformUIManager();
	}

	private class ResourcesListener implements IResourceChangeListener {

		/**
		 * Re-runs detection only when exactly one direct child of the project's Resources folder
		 * changed, that child is a folder, and the section is not disposed. It does not recompute
		 * enablement.
		 */
		public void resourceChanged(IResourceChangeEvent event) {
			if (project == null) {
				return;
			}
			final IResourceDelta delta = event.getDelta();
			IResourceDelta resources = delta.findMember(project.getFullPath().append(
					"Resources")); //$NON-NLS-1$
			if (resources != null) {
				IResourceDelta[] affectedChildren = resources.getAffectedChildren();
				// Changes that touch several children of Resources at once are ignored here.
				if (affectedChildren.length == 1) {
					IResourceDelta r = affectedChildren[0];
					if ((r.getResource().getType() == IResource.FOLDER) && !getSection().isDisposed()) {
						// We've added or removed a directory inside "Resources". Let's re-evaluate
						initDetectedTargets();
					}
				}
			}
		}

	}

	/**
	 * True when some contributed platform supports the SDK selected in the SDK section.
	 * validateSection uses it to choose between the "nothing checked" error and the "no targets
	 * detected" warning.
	 */
	private boolean hasSupportedPlatforms() {
		TiAppSDKSection sdkSection = formPage.getSDKSection();
		for (Button button : platformButtons) {
			IMobilePlatform platform = platformButtonMap.get(button);
			if (platform != null && platform.isSDKSupporting(sdkSection.getSelectedSDK())) {
				return true;
			}
		}

		return false;
	}
}
