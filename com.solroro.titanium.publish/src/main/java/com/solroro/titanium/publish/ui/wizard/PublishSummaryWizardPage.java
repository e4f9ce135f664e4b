/*
 * Builds the final page of a publish wizard: a read-only summary of the app's name, id and
 * version, the chosen platform's signing and SDK settings, and any summary the publish type
 * contributes. Everything shown is read from the shared model map under keys such as
 * "selected_platform", "platform_component", "active_platforms" and "post_relaunch_wizard".
 * createControl builds the page once and registers it as a page-changed listener. Each time this
 * page becomes the selected page, updateContents disposes and rebuilds the platform and type
 * sections from the current model, aligns the caption widths and repacks the shell. saveSettings
 * writes the relaunch checkbox state to a project persistent property.
 */
package com.solroro.titanium.publish.ui.wizard;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.IPlatformConfigurationComponent;
import com.solroro.titanium.publish.IMobilePlatformPackageFactory;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PlatformType;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.projects.wizards.IStepIndicatorWizardPage;
import com.aptana.ui.util.SWTUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IPageChangeProvider;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class PublishSummaryWizardPage extends AbstractPublishWizardPage implements IStepIndicatorWizardPage,
		IPageChangedListener
{

	/**
	 * Holder for the platform section; it stays in place while its children are disposed and
	 * recreated on every rebuild.
	 */
	private Composite platformComposite = null;
	/**
	 * Set only by createIOSGroup or createAndroidGroup; for contributed platforms the factory adds
	 * controls straight into platformComposite instead.
	 */
	private Group platformGroup = null;
	private Composite typeComposite = null;
	/**
	 * Inner composite that is thrown away and recreated whole on each type-summary rebuild.
	 */
	private Composite typeContents = null;
	/**
	 * Caption controls of each section, kept so updateContents can size them together; appLabels
	 * is filled once, the other two are cleared and refilled on each rebuild.
	 */
	private List<Control> platformLabels = new ArrayList<Control>();
	private List<Control> appLabels = new ArrayList<Control>();
	private List<Control> typeLabels = new ArrayList<Control>();
	/**
	 * Stays null unless more than one platform is active, which is why saveSettings checks it
	 * before use.
	 */
	private Button publishAgainButton;

	PublishSummaryWizardPage(String pageName, IPublishType targetType, Map<String, Object> model)
	{
		super(pageName, targetType, model);
	}

	@Override
	public void createControl(Composite parent)
	{
		setTitle(Messages.PublishSummaryWizardPage_Page_Title);
		setDescription(Messages.PublishSummaryWizardPage_Page_Desc);
		super.createControl(parent);
		// The cast relies on the superclass's createControl having set a Composite as this page's
		// control.
		Composite container = (Composite) getControl();

		// The app group below is built only here and is not rebuilt in updateContents, so name, id
		// and version show the values read at creation.
		TitaniumProject tiProject = getTitaniumProject();

		Group appInfo = new Group(container, SWT.NONE);
		appInfo.setText(Messages.PublishSummaryWizardPage_App_Group_Label);
		appInfo.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		appInfo.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
		Label appNameLabel = new Label(appInfo, SWT.NONE);
		appNameLabel.setText(Messages.PublishSummaryWizardPage_app_name);
		appNameLabel.setLayoutData(GridDataFactory.fillDefaults().create());
		appLabels.add(appNameLabel);
		Label appNameValue = new Label(appInfo, SWT.NONE);
		appNameValue.setText(tiProject.getAppName());
		Label appIdLabel = new Label(appInfo, SWT.NONE);
		appIdLabel.setText(Messages.PublishSummaryWizardPage_app_id);
		appIdLabel.setLayoutData(GridDataFactory.fillDefaults().create());
		appLabels.add(appIdLabel);
		Label appIdValue = new Label(appInfo, SWT.NONE);
		appIdValue.setText(tiProject.getAppID());
		Label appVerLabel = new Label(appInfo, SWT.NONE);
		appVerLabel.setText(Messages.PublishSummaryWizardPage_app_version);
		appVerLabel.setLayoutData(GridDataFactory.fillDefaults().create());
		appLabels.add(appVerLabel);
		Label appVerValue = new Label(appInfo, SWT.NONE);
		appVerValue.setText(tiProject.getVersion());

		platformComposite = new Composite(container, SWT.NONE);
		platformComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
		platformComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		// First build of the platform section; pageChanged rebuilds it whenever the page is shown
		// again.
		createPlatformSummary();

		// Publish method
		if (publishType.contributesSummaryComponent())
		{
			typeComposite = new Composite(container, SWT.NONE);
			typeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).span(2, 1).create());
			typeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

			createTypeSummary();
		}

		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).create());
		// Anything other than a PlatformType array with at least two entries, including a missing
		// key, leaves the checkbox out.
		Object numPlatforms = model.get("active_platforms"); //$NON-NLS-1$
		// only show checkbox if more than one platform active
		if (numPlatforms instanceof PlatformType[] && ((PlatformType[]) numPlatforms).length > 1)
		{
			publishAgainButton = new Button(composite, SWT.CHECK);
			publishAgainButton.setText(Messages.PublishSummaryWizardPage_publish_again_label);
			publishAgainButton.addSelectionListener(new SelectionAdapter()
			{

				/*
				 * (non-Javadoc)
				 * @see
				 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e)
				{
					// Writes the choice into the model at once, under the same key read below to
					// restore it.
					model.put("post_relaunch_wizard", ((Button) e.widget).getSelection()); //$NON-NLS-1$
				}
			});
			// Restores an earlier choice; an absent or non-Boolean value leaves the box unchecked.
			Object relaunch = model.get("post_relaunch_wizard"); //$NON-NLS-1$
			if (relaunch instanceof Boolean)
			{
				publishAgainButton.setSelection((Boolean) relaunch);
			}
		}

		IWizardContainer wizardContainer = getContainer();
		// If the container does not report page changes, the summary is never rebuilt after
		// creation.
		if (wizardContainer instanceof IPageChangeProvider)
		{
			((IPageChangeProvider) wizardContainer).addPageChangedListener(this);
		}
	}

	@SuppressWarnings("unchecked")
	private void createPlatformSummary()
	{
		// Cleared before disposal so the width pass never receives disposed controls from an
		// earlier build.
		platformLabels.clear();

		if (platformGroup != null)
		{
			platformGroup.dispose();
		}
		// Also removes controls a contributed factory added directly, plus the group disposed just
		// above.
		for (Control child : platformComposite.getChildren())
		{
			child.dispose();
		}
		PlatformType platform = (PlatformType) model.get("selected_platform"); //$NON-NLS-1$
		Object object = model.get("platform_component"); //$NON-NLS-1$
		// Without an IPlatformConfigurationComponent in the model the platform section stays
		// empty.
		if (object instanceof IPlatformConfigurationComponent<?>)
		{
			Object configuration = ((IPlatformConfigurationComponent<?>) object).getConfiguration();
			// Platform config
			if (platform == PlatformType.iOS)
			{
				createIOSGroup(configuration);
			}
			else if (platform == PlatformType.Android)
			{
				createAndroidGroup(configuration);
			}
			else
			{
				// contribution based...
				IMobilePlatformPackageFactory platformPackageFactory = TitaniumPublishPlugin.getDefault()
						.getPlatformsPublishManager().getPlatformPackageProvider(platform.name());
				if (platformPackageFactory != null)
				{
					platformPackageFactory.createPlatformGroup(configuration, platformComposite, platformLabels);
				}
			}
		}
	}

	private void createIOSGroup(Object configuration)
	{
		String provision = StringUtil.EMPTY;
		String certificate = StringUtil.EMPTY;
		String sdk = StringUtil.EMPTY;
		if (configuration instanceof IOSConfiguration)
		{
			TitaniumProject tiProject = getTitaniumProject();
			IOSConfiguration iosConfiguration = (IOSConfiguration) configuration;
			// Certificate and provisioning values come from the project's iPhone attributes, using
			// attribute names the configuration supplies, not from the configuration itself.
			provision = tiProject.getIPhoneAttribute(iosConfiguration.getProvisioningProfileAttributeName());
			certificate = tiProject.getIPhoneAttribute(iosConfiguration.getCertAttributeName());
			sdk = iosConfiguration.getSDKVersion().getVersion();
			String keychain = iosConfiguration.getKeychain();
			// An empty or missing keychain is shown as the "use system settings" label from the
			// iOS configuration wizard's messages.
			if (StringUtil.isEmpty(keychain))
			{
				keychain = com.solroro.titanium.mobile.ui.iphone.wizard.Messages.IOSConfigurationUIHelper_UseSystemSettings_Label;
			}

			platformGroup = new Group(platformComposite, SWT.NONE);
			platformGroup.setText(PlatformType.iOS.name());
			platformGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			platformGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
			Label certLabel = new Label(platformGroup, SWT.NONE);
			certLabel.setText(Messages.PublishSummaryWizardPage_ios_certificate_label);
			certLabel.setLayoutData(GridDataFactory.fillDefaults().create());
			// Only captions go into platformLabels; value labels are left at their natural width.
			platformLabels.add(certLabel);
			Label certValue = new Label(platformGroup, SWT.NONE);
			certValue.setText(certificate);
			Label keychainLabel = new Label(platformGroup, SWT.NONE);
			keychainLabel.setText(Messages.PublishSummaryWizardPage_Keychain_Label);
			keychainLabel.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(keychainLabel);
			Label keychainValue = new Label(platformGroup, SWT.NONE);
			keychainValue.setText(keychain);
			// A CLabel can shorten text that does not fit, so the tooltip repeats the full
			// caption.
			CLabel provisioningLabel = new CLabel(platformGroup, SWT.NONE);
			provisioningLabel.setText(Messages.PublishSummaryWizardPage_ios_provisioning_label);
			provisioningLabel.setToolTipText(Messages.PublishSummaryWizardPage_ios_provisioning_label);
			provisioningLabel.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(provisioningLabel);
			Label provisioningValue = new Label(platformGroup, SWT.NONE);
			provisioningValue.setText(provision);
			Label sdkLabel = new Label(platformGroup, SWT.NONE);
			sdkLabel.setText(Messages.PublishSummaryWizardPage_ios_sdk_label);
			sdkLabel.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(sdkLabel);
			Label sdkValue = new Label(platformGroup, SWT.NONE);
			sdkValue.setText(sdk);
		}
	}

	private void createAndroidGroup(Object configuration)
	{
		if (configuration instanceof AndroidDistributionConfiguration)
		{
			AndroidDistributionConfiguration androidConfiguration = (AndroidDistributionConfiguration) configuration;

			String keystoreAlias = androidConfiguration.getKeystoreAlias();
			String keystoreLocation = androidConfiguration.getKeystoreLocation();
			String keyPassword = androidConfiguration.getKeystorePassword();
			String location = androidConfiguration.getDistributionLocation();
			String sdk = androidConfiguration.getSdkEntity().getVersion();

			platformGroup = new Group(platformComposite, SWT.NONE);
			platformGroup.setText(PlatformType.Android.name());
			platformGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			platformGroup.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());
			Label locLabel = new Label(platformGroup, SWT.NONE);
			locLabel.setText(StringUtil.makeFormLabel(Messages.PublishSummaryWizardPage_Location_lbl)); // label
			locLabel.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(locLabel);
			Label locationValue = new Label(platformGroup, SWT.NONE);
			// When the distribution location does not yet exist on disk, the value shows the path
			// formatted into a note message instead of the bare path.
			if (new File(location).exists())
			{
				locationValue.setText(location);
			}
			else
			{
				locationValue.setText(MessageFormat
						.format(Messages.PublishSummaryWizardPage_outputLocationCreationNote, location));
			}
			Label keyStore = new Label(platformGroup, SWT.NONE);
			keyStore.setText(StringUtil.makeFormLabel(Messages.PublishSummaryWizardPage_Keystore_lbl)); // label
			keyStore.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(keyStore);
			Label keyStoreValue = new Label(platformGroup, SWT.NONE);
			keyStoreValue.setText(keystoreLocation); // value
			Label keyStoreCred = new Label(platformGroup, SWT.NONE);
			keyStoreCred.setText(StringUtil.makeFormLabel(Messages.PublishSummaryWizardPage_Keystore_alias_lbl)); // label
			keyStoreCred.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(keyStoreCred);
			Label keyStoreCredValue = new Label(platformGroup, SWT.NONE);
			// An empty or missing alias is shown as the shared no-value message rather than a
			// blank label.
			keyStoreCredValue.setText(StringUtil.isEmpty(keystoreAlias) ? Messages.Publish_noValue : keystoreAlias); // value
			Label keyStorePass = new Label(platformGroup, SWT.NONE);
			keyStorePass.setText(StringUtil.makeFormLabel(Messages.PublishSummaryWizardPage_Keystore_password_lbl)); // label
			keyStorePass.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(keyStorePass);
			Label keyStorePassValue = new Label(platformGroup, SWT.NONE);
			keyStorePassValue.setText(keyPassword); // value
			Label sdkLabel = new Label(platformGroup, SWT.NONE);
			sdkLabel.setText(StringUtil.makeFormLabel(Messages.PublishSummaryWizardPage_AndroidSDK_lbl)); // label
			sdkLabel.setLayoutData(GridDataFactory.fillDefaults().create());
			platformLabels.add(sdkLabel);
			Label sdkValue = new Label(platformGroup, SWT.NONE);
			sdkValue.setText(sdk); // value
		}
	}

	/**
	 * Called only when the publish type contributes a summary component; typeComposite is null
	 * otherwise.
	 */
	private void createTypeSummary()
	{
		typeLabels.clear();

		// Replacing the whole inner composite removes every control the previous component
		// created.
		if (typeContents != null)
		{
			typeContents.dispose();
		}

		typeContents = new Composite(typeComposite, SWT.NONE);
		typeContents.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(2, 1).create());
		typeContents.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		// Two-step contract: the publish type returns the component, then createContents builds
		// its controls in the same parent with the same model and status collector.
		ISummaryWizardPageComponent summaryControl = publishType
				.createSummaryComponent(typeContents, model, getStatusCollector());
		if (summaryControl != null)
		{
			summaryControl.createContents(typeContents, model, getStatusCollector());

			// A null or empty list adds nothing to the aligned captions.
			List<Control> leftAlignedControls = summaryControl.getLeftAlignedControls();
			if (!CollectionsUtil.isEmpty(leftAlignedControls))
			{
				typeLabels.addAll(leftAlignedControls);
			}
		}
	}

	private void updateContents()
	{
		// Rebuilds from the current model, since its values may have changed after the page was
		// first built.
		createPlatformSummary();
		if (publishType.contributesSummaryComponent())
		{
			createTypeSummary();
		}

		// All captions from the app, platform and type sections go into one call so they are sized
		// as a single set.
		Collection<Control> resizedControls = CollectionsUtil.union(
				CollectionsUtil.union(appLabels, platformLabels), typeLabels);
		SWTUtils.resizeControlWidthInGrid(resizedControls);

		// The shell is packed to fit the rebuilt content, then the page's parent is laid out with
		// all descendants so the new controls get positions.
		getWizard().getContainer().getShell().pack(true);
		((Composite) getControl()).getParent().layout(true, true);
	}

	@Override
	public String getStepName()
	{
		return Messages.PublishSummaryWizardPage_Page_Step;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
	 */
	public void pageChanged(PageChangedEvent event)
	{
		// Only the switch to this page triggers a rebuild; other page changes are ignored.
		if (event.getSelectedPage() == this)
		{
			updateContents();
		}
	}

	@Override
	protected void saveSettings()
	{
		// Runs the superclass's saving first, then adds the relaunch choice.
		super.saveSettings();
		try
		{
			IProject project = getTitaniumProject().getProject();
			// With one or no active platform there is no checkbox, so the stored property is left
			// unchanged.
			if (publishAgainButton != null)
			{
				// Stored as the string "true" or "false".
				project.setPersistentProperty(PublishDeploymentWizard.RELAUNCH_PROPERTY,
						String.valueOf(publishAgainButton.getSelection()));
			}
		}
		catch (CoreException e)
		{
			// The error is logged and not rethrown, so saveSettings returns normally.
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), "Error saving project properties", e); //$NON-NLS-1$
		}
	}
}
