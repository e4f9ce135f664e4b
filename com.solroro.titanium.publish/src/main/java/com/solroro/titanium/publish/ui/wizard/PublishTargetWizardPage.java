package com.solroro.titanium.publish.ui.wizard;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.MobileDeployTargetsDetector;
import com.solroro.titanium.publish.AbstractPublishType;
import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PlatformType;
import com.solroro.titanium.publish.ui.RegisterPublishTargetDialog;
import com.solroro.titanium.usage.TitaniumFeatureEvent;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.ui.util.WorkbenchBrowserUtil;
import com.aptana.usage.StudioAnalytics;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * A page that lists the available targets for digital product creation and allows for creation of new or registration
 * of existing targets.
 */
public class PublishTargetWizardPage extends AbstractPublishWizardPage
{
	// Dialog settings key and analytics events
	private static final String LAST_SELECTED_TAGET_NAME = "last_selected_target"; //$NON-NLS-1$
	private static final String NEW_APPSTORE_EVENT = "module.{0}.new.appStore"; //$NON-NLS-1$
	private static final String REGISTER_APPSTORE_EVENT = "module.{0}.register.appStore"; //$NON-NLS-1$
	private static final String MANAGE_APPSTORE_EVENT = "module.{0}.manage.appStore"; //$NON-NLS-1$

	// The name of the target to auto-select
	private String initialTargetName;

	// The widget that shows the available targets
	private Combo targetsCombo;

	// Set to true if any supported platform is shown as disabled
	private boolean hasDisabledPlatform;

	// The selection listener for the platform choices
	private SelectionListener platformSelectionListener;

	/**
	 * Creates a new target location page for digital product creation.
	 * 
	 * @param pageName
	 *            The name of the page.
	 * @param targetType
	 *            The IPublishType publishType to publish to
	 * @param initialTargetName
	 *            The name of a target to select on first load, or null
	 * @param model
	 *            The page's model properties
	 */
	public PublishTargetWizardPage(String pageName, IPublishType targetType, String initialTargetName,
			Map<String, Object> model)
	{
		super(pageName, targetType, model);

		this.initialTargetName = initialTargetName;

		setTitle(Messages.PublishLocationWizardPage_appStoreTargetPageTitle);
		// The page starts incomplete; validate and the wizard decide later.
		setPageComplete(false);
	}

	/*
	 * @see
	 * com.solroro.titanium.publish.ui.wizard.AbstractPublishWizardPage#setWizard(org.eclipse.jface.wizard.IWizard)
	 */
	@Override
	public void setWizard(IWizard newWizard)
	{
		super.setWizard(newWizard);

		// auto-select the target the user selected last time the wizard was used
		if (initialTargetName == null)
		{
			// Read here rather than in the constructor because dialog settings come from the
			// wizard. A name passed by the caller always wins over the remembered one.
			initialTargetName = getDialogSettings().get(LAST_SELECTED_TAGET_NAME);
		}
	}

	/*
	 * @see
	 * com.solroro.titanium.publish.ui.wizard.AbstractPublishWizardPage#createControl(org.eclipse.swt.widgets.
	 * Composite)
	 */
	@Override
	public void createControl(Composite parent)
	{
		super.createControl(parent);

		Composite contentParent = new Composite((Composite) getControl(), SWT.NONE);
		// Four columns: a label, or an empty filler label, followed by content spanning three.
		contentParent.setLayout(GridLayoutFactory.swtDefaults().numColumns(4).create());
		contentParent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		Label label = new Label(contentParent, SWT.NONE);
		label.setText(Messages.PublishTargetWizardPage_platformLabel);
		createPlatformOptions(contentParent, 3);

		// add description for the digital delivery platform
		new Label(contentParent, SWT.NONE); // to take up column space
		label = new Label(contentParent, SWT.WRAP);
		label.setText(Messages.PublishTargetWizardPage_PlatformDescription);
		label.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).span(3, 1).create());

		boolean createUrlExists = !StringUtil.isEmpty(publishType.getCreatePublishTargetUrl());
		boolean createDialogExists = publishType.createRegisterPublishTargetDialog() != null;

		if (createUrlExists || createDialogExists)
		{
			label = new Label(contentParent, SWT.NONE);
			label.setText(Messages.PublishTargetWizardPage_publishLabel);
			label.setLayoutData(GridDataFactory.swtDefaults().create());

			targetsCombo = new Combo(contentParent, SWT.BORDER | SWT.READ_ONLY);
			targetsCombo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

			Button createBt = new Button(contentParent, SWT.PUSH);
			createBt.setText(Messages.PublishTargetWizardPage_createTarget);
			createBt.setLayoutData(GridDataFactory.swtDefaults().create());
			// Create needs a URL and register needs a dialog. Either button can be disabled while
			// the row is still shown.
			createBt.setEnabled(createUrlExists);

			Button registerExistingBt = new Button(contentParent, SWT.PUSH);
			registerExistingBt.setText(Messages.PublishTargetWizardPage_registerExistingTarget);
			registerExistingBt.setLayoutData(GridDataFactory.swtDefaults().create());
			registerExistingBt.setEnabled(createDialogExists);

			// Add description next to the appstore target selection
			new Label(contentParent, SWT.NONE); // to take up column space
			label = new Label(contentParent, SWT.WRAP);
			label.setText(publishType.getDescription());
			label.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).span(3, 1).create());

			createBt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					handleCreate();
				}
			});
			registerExistingBt.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					handleRegisterExisting();
				}
			});
		}

		if (!StringUtil.isEmpty(publishType.getPreferencePageID()))
		{
			// TODO Add a horizontal separator?
			new Label(contentParent, SWT.NONE); // to take up column space
			Link manageLink = new Link(contentParent, SWT.NONE);
			manageLink.setText(Messages.PublishTargetWizardPage_manageLink);
			manageLink.setLayoutData(GridDataFactory.fillDefaults().span(3, 1).create());
			manageLink.setEnabled(true);
			manageLink.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					handleManage();
				}
			});
		}
		// targetsCombo stays null when the publish type has neither a create URL nor a register
		// dialog. Every combo use checks for that.
		if (targetsCombo != null)
		{
			targetsCombo.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e)
				{
					// Only user changes reach here. Programmatic selections update the model in
					// selectTarget.
					model.put("selected_target_alias", targetsCombo.getText()); //$NON-NLS-1$
				}
			});
		}

		populateTargets();

		// A null name makes selectTarget fall back to the first item, and whatever ends up
		// selected is written back to the dialog settings for the next run.
		selectTarget((initialTargetName == null) ? null : initialTargetName);

		// we must compute the size first
		initializeDialogUnits(parent);
		setMessage(Messages.PublishTargetWizardPage_DefaultMessage);
		validate();
		if (targetsCombo != null)
		{
			// With no targets, validate has just set the "no target" error. It is cleared so an
			// empty list shows the default message on first load, and the page stays incomplete.
			if (targetsCombo.getItemCount() == 0)
			{
				// no targets are available yet
				setErrorMessage(null);
				setPageComplete(false);
			}
		}
	}

	/**
	 * @return the user selected platform type.
	 */
	public PlatformType getSelectedPlatform() {
		// Null until a platform has been selected.
		return (PlatformType) model.get("selected_platform"); //$NON-NLS-1$
	}

	private void createPlatformOptions(Composite parent, int span)
	{
		platformSelectionListener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				Button bt = (Button) e.widget;
				// Radio buttons fire for both the button losing and the button gaining selection.
				// Only the newly selected one is recorded.
				if (bt.getSelection())
				{
					model.put("selected_platform", bt.getData()); //$NON-NLS-1$
				}
			}
		};
		
		List<PlatformType> supportedPlatforms = publishType.getSupportedPlatforms();
		Composite platformsComposite = new Composite(parent, SWT.NONE);
		// Keeps at least one column when the publish type lists no platforms.
		platformsComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(Math.max(supportedPlatforms.size(), 1))
				.create());
		platformsComposite.setLayoutData(GridDataFactory.swtDefaults().span(span, 1).grab(true, false)
				.align(SWT.FILL, SWT.FILL).create());

		// A single platform is shown as a plain label, not a radio. It is stored as selected and
		// active only when enabled; otherwise "active_platforms" is left unset.
		if (supportedPlatforms.size() == 1)
		{
			Label platformLabel = new Label(platformsComposite, SWT.NONE);
			PlatformType type = supportedPlatforms.get(0);
			hasDisabledPlatform = !getEnablement(type);
			platformLabel.setEnabled(!hasDisabledPlatform);
			platformLabel.setText(type.toString());
			if (!hasDisabledPlatform)
			{
				model.put("selected_platform", type); //$NON-NLS-1$
				model.put("active_platforms", new PlatformType[] { type }); //$NON-NLS-1$
			}
		}
		else
		{
			// select the first type that hasn't been published for by default
			PlatformType selectedType = null;
			// Pre-selects the first supported platform not listed in "published_platforms". If
			// every platform was already published, or that platform is disabled, no radio starts
			// selected and "selected_platform" stays unset.
			List<PlatformType> publishedTypes = new ArrayList<PlatformType>();
			Object platforms = model.get("published_platforms"); //$NON-NLS-1$
			if (platforms instanceof PlatformType[])
			{
				CollectionsUtil.addToList(publishedTypes, (PlatformType[]) platforms);
			}
			List<PlatformType> remainingPlatforms = new ArrayList<PlatformType>(supportedPlatforms);
			remainingPlatforms.removeAll(publishedTypes);
			if (!CollectionsUtil.isEmpty(remainingPlatforms))
			{
				selectedType = remainingPlatforms.get(0);
			}

			List<PlatformType> activePlatforms = new ArrayList<PlatformType>();
			for (PlatformType type : supportedPlatforms)
			{
				Button bt = new Button(platformsComposite, SWT.RADIO);
				bt.setText(type.toString());
				boolean isEnabled = getEnablement(type);

				if (isEnabled)
				{
					bt.setData(type);
					bt.addSelectionListener(platformSelectionListener);
					if (selectedType == type)
					{
						bt.setSelection(true);
						bt.setFocus();
						model.put("selected_platform", type); //$NON-NLS-1$
					}
					activePlatforms.add(type);
				}
				else
				{
					bt.setEnabled(false);
					bt.setSelection(false);
					hasDisabledPlatform = true;
				}
			}
			// Holds only the enabled platforms, in supported order. It may be empty.
			model.put("active_platforms", //$NON-NLS-1$
					activePlatforms.toArray(new PlatformType[activePlatforms.size()]));
		}
	}

	private boolean getEnablement(PlatformType type)
	{
		TitaniumProject project = getTitaniumProject();
		if (project == null)
		{
			// not a Titanium project.
			return false;
		}

		// Detection runs again on every call, so once per platform shown.
		Set<String> detectedPlatforms = MobileDeployTargetsDetector.detect(project.getProject().getLocation());

		if (type == PlatformType.iOS)
		{
			// The iPhone branch needs Mac OS X, an iPhone deploy target and a detected "iphone".
			// The iPad branch needs only an iPad deploy target and a detected "ipad", on any OS.
			if ((Platform.OS_MACOSX.equals(Platform.getOS()) && project.isIPhoneDeployTarget()
					&& detectedPlatforms.contains("iphone")) || //$NON-NLS-1$
					(project.isIPadDeployTarget() && detectedPlatforms.contains("ipad"))) //$NON-NLS-1$
			{
				return true;
			}
		}
		else if (type == PlatformType.Android)
		{
			if (project.isAndroidDeployTarget() && detectedPlatforms.contains("android")) //$NON-NLS-1$
			{
				return true;
			}
		}
		else if (type == PlatformType.Blackberry)
		{
			if (project.isBlackBerryDeployTarget() && detectedPlatforms.contains("blackberry")) //$NON-NLS-1$
			{
				return true;
			}
		}
		else
		{
			// Other platform types are matched by their lowercased constant name (the target id, "mobileweb"),
			// both in the tiapp model and in the detected set.
			String targetId = type.name().toLowerCase();
			if (TiAppModelUtil.isDeployTarget(project.getTiAppModel(), targetId) && detectedPlatforms.contains(targetId))
			{
				return true;
			}
		}

		return false;
	}

	/*
	 * @see
	 * com.solroro.titanium.publish.ui.wizard.AbstractPublishWizardPage#validate()
	 */
	protected void validate()
	{
		if (targetsCombo != null)
		{
			// An empty combo text returns early, so the info message and the button update below
			// are skipped.
			if (StringUtil.isEmpty(targetsCombo.getText()))
			{
				setErrorMessage(Messages.PublishTargetWizardPage_noPublishTargetError);
				return;
			}
		}

		if (hasDisabledPlatform)
		{
			setMessage(Messages.PublishTargetWizardPage_unsupportedPlatformInfo, IMessageProvider.INFORMATION);
		}

		setErrorMessage(null);

		// validate also runs from createControl before the page is shown. Buttons are only
		// refreshed once the control is visible.
		if (this.getControl().isVisible())
		{
			getContainer().updateButtons();
		}
	}

	/*
	 * An overridable method for handling the create digital product creation target button. The default behavior is to
	 * open a web browser to {@link IPublishType#getCreatePublishTargetUrl()}
	 */
	protected void handleCreate()
	{
		WorkbenchBrowserUtil.launchExternalBrowser(publishType.getCreatePublishTargetUrl());
		sendAnalytics(NEW_APPSTORE_EVENT);
	}

	/*
	 * An overridable method for handling the register digital product creation target button. The default behavior is to
	 * open a dialog returned from {@link IPublishType#createRegisterPublishTargetDialog()}
	 */
	protected void handleRegisterExisting()
	{
		RegisterPublishTargetDialog dialog = publishType.createRegisterPublishTargetDialog();
		// Assumes a non-null dialog. The register button is only enabled when
		// createRegisterPublishTargetDialog returned one while the page was built.
		if (dialog.open() == Dialog.OK)
		{
			IPublishTarget publishTarget = dialog.getPublishTarget();

			if (publishTarget != null)
			{
				populateTargets();
				selectTarget(publishTarget.getName());
				sendAnalytics(REGISTER_APPSTORE_EVENT);
			}

			// Runs after OK even if no target came back.
			validate(); // we could stop the wizard now if OK && publishTarget != null
		}
	}

	/*
	 * An overridable method for handling the "manage my targets" link. The default behavior is to open the preference
	 * page specified by {@link IPublishType#getPreferencePageID()}
	 */
	protected void handleManage()
	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(getShell(),
				publishType.getPreferencePageID(), null, null);
		if (dialog.open() == Dialog.OK)
		{
			// Reload the targets
			populateTargets();
			// auto-select first one...
			if (targetsCombo != null && targetsCombo.getItemCount() > 0)
			{
				// After managing targets, the first target is selected rather than the earlier
				// choice.
				selectTarget(targetsCombo.getItem(0));
			}
			validate();
		}

		// Sent whether or not the preference dialog was confirmed.
		sendAnalytics(MANAGE_APPSTORE_EVENT);
	}

	private void sendAnalytics(String eventPattern)
	{
		TitaniumProject project = getTitaniumProject();
		if (project != null)
		{
			// Nothing is sent without a Titanium project. The pattern's {0} takes the publish type
			// name, e.g. "Foo" gives "module.Foo.new.appStore".
			StudioAnalytics.getInstance().sendEvent(
					new TitaniumFeatureEvent(MessageFormat.format(eventPattern,
							AbstractPublishType.getPublishTypeName(publishType)), project));
		}
	}

	/*
	 * Populates the combo with the targets of the publish type.
	 */
	protected void populateTargets()
	{
		if (targetsCombo != null)
		{
			List<IPublishTarget> publishTargets = publishManager.getPublishTargets(publishType
					.getId());
			String[] names = new String[publishTargets.size()];

			int i = 0;
			for (IPublishTarget store : publishTargets)
			{
				names[i++] = store.getName();
			}
			targetsCombo.setItems(names);
			updateComboState();
		}
	}

	/*
	 * Selects the specified target in the combo. If the specified name is null or there is no such target as specified,
	 * then the first item in the combo is selected.
	 */
	private void selectTarget(String name)
	{
		if (targetsCombo != null)
		{
			// indexOf needs an exact match. If names repeat, the first match is used.
			int indexOfItem = (name != null) ? targetsCombo.indexOf(name) : -1;

			IDialogSettings dialogSettings = getDialogSettings();

			if (indexOfItem > -1)
			{
				// On a read-only combo this selects the matching item.
				targetsCombo.setText(name);
				model.put("selected_target_alias", name); //$NON-NLS-1$
				dialogSettings.put(LAST_SELECTED_TAGET_NAME, name);
			}
			else
			{
				if (targetsCombo.getItemCount() > 0)
				{
					targetsCombo.select(0);
					name = targetsCombo.getText();
					model.put("selected_target_alias", name); //$NON-NLS-1$
					dialogSettings.put(LAST_SELECTED_TAGET_NAME, name);
				}
				else
				{
					model.put("selected_target_alias", null); //$NON-NLS-1$
					// The cast picks the put(String, String) overload; a bare null would match
					// more than one overload of IDialogSettings.put.
					dialogSettings.put(LAST_SELECTED_TAGET_NAME, (String) null);
				}
			}
		}
	}
	
	private void updateComboState()
	{
		if (targetsCombo != null)
		{
			// An empty target list leaves the combo disabled.
			targetsCombo.setEnabled(targetsCombo.getItemCount() > 0);
		}
	}

	/*
	 * @see com.solroro.titanium.publish.ui.wizard.AbstractPublishWizardPage#getStepName()
	 */
	@Override
	public String getStepName()
	{
		return Messages.PublishTargetWizardPage_targetStepName;
	}
}
