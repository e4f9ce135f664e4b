/*
 * Runs a three-page wizard that publishes the selected project with one publish type, then
 * launches that type's publish configuration. All pages share one model map: init stores the
 * selected project and the relaunch flag, and the platform page reads the platform chosen earlier
 * and stores its packaging component back into the model. On finish every page saves its settings
 * first, and then the publish type builds the launch configuration from the model.
 */
package com.solroro.titanium.publish.ui.wizard;

import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.IPlatformConfigurationComponent;
import com.solroro.titanium.mobile.ui.android.launch.IAndroidLaunchConfigurationUIConstants;
import com.solroro.titanium.mobile.ui.android.wizard.AndroidDistributionComponent;
import com.solroro.titanium.mobile.ui.iphone.wizard.SimpleiPhonePackagingComponent;
import com.solroro.titanium.mobileweb.core.MobileWebPackageConfiguration;
import com.solroro.titanium.mobileweb.ui.wizard.MobileWebPackageComponent;
import com.solroro.titanium.publish.IPublishType;
import com.solroro.titanium.publish.PlatformType;
import com.solroro.titanium.publish.TitaniumPublishPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IStatusCollectorListener;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

/**
 * Publishes a project with a publish type: the target page, the chosen platform's packaging settings, and the
 * summary. Finish launches the type's publish configuration, which packages the project and hands the package to
 * the type.
 */
public class PublishDeploymentWizard extends Wizard implements IWorkbenchWizard
{
	/**
	 * Project property: "true" when the wizard opens again after publishing, for the next platform.
	 */
	public static final QualifiedName RELAUNCH_PROPERTY = new QualifiedName(TitaniumPublishPlugin.PLUGIN_ID,
			"relaunch_wizard"); //$NON-NLS-1$

	/**
	 * Resolved from the type id in the constructor and passed to all three pages.
	 */
	private final IPublishType publishType;
	private final String targetName;
	/**
	 * Shared by reference with every page; keys come from PublishWizardConstants and values are of
	 * mixed types, such as IProject, Boolean, PlatformType or a platform component.
	 */
	private final Map<String, Object> model = new HashMap<String, Object>();

	public PublishDeploymentWizard(String typeId, String targetName)
	{
		this.publishType = TitaniumPublishPlugin.getDefault().getPublishManager().getPublishType(typeId);
		this.targetName = targetName;
		setWindowTitle(publishType.getName());
		setDefaultPageImageDescriptor(publishType.getWizardIcon());
		// Settings are kept per publish type: the section named after the type id is reused if it
		// exists and is created otherwise, so two types never share stored values.
		IDialogSettings settings = TitaniumPublishPlugin.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(typeId);
		setDialogSettings((section == null) ? settings.addNewSection(typeId) : section);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		IResource resource = Adapters.adapt(selection.getFirstElement(), IResource.class);
		// When the first selected element does not adapt to a resource, the model gets no project,
		// and getTitaniumProject on the pages returns null.
		if (resource != null)
		{
			IProject project = resource.getProject();
			model.put(PublishWizardConstants.SELECTED_PROJECT, project);
			try
			{
				// Boolean.valueOf gives false for a missing property and for any text other than
				// "true" in any case, so only an exact "true" relaunches.
				model.put(PublishWizardConstants.POST_RELAUNCH_WIZARD,
						Boolean.valueOf(project.getPersistentProperty(RELAUNCH_PROPERTY)));
			}
			catch (CoreException e)
			{
				// A failed read is only logged; the project stays in the model, but the relaunch
				// flag is absent.
				IdeLog.logError(TitaniumPublishPlugin.getDefault(), e);
			}
		}
	}

	@Override
	public void addPages()
	{
		// Order matters: the platform page needs the platform chosen on the target page, and the
		// summary comes after the platform page has saved its settings.
		addPage(new PublishTargetWizardPage("target", publishType, targetName, model)); //$NON-NLS-1$
		addPage(new PlatformWizardPage());
		addPage(new PublishSummaryWizardPage("summary", publishType, model)); //$NON-NLS-1$
	}

	@Override
	public boolean performFinish()
	{
		// The cast holds because addPages adds only AbstractPublishWizardPage subclasses; all
		// pages save before the configuration is created so that it sees their final values.
		for (IWizardPage page : getPages())
		{
			((AbstractPublishWizardPage) page).saveSettings();
		}
		IProject project = (IProject) model.get(PublishWizardConstants.SELECTED_PROJECT);
		ILaunchConfigurationWorkingCopy configuration = publishType.createPublishLaunchConfiguration(project, model);
		// Returning false keeps the wizard open, so nothing is launched when the type produces no
		// configuration.
		if (configuration == null)
		{
			return false;
		}
		DebugUITools.launch(configuration, ILaunchManager.RUN_MODE);
		return true;
	}

	public Map<String, Object> getWizardModel()
	{
		return model;
	}

	/**
	 * The packaging settings of the platform chosen on the target page, kept in the model as its platform component,
	 * and the publish type's own settings.
	 */
	private class PlatformWizardPage extends AbstractPublishWizardPage implements IStatusCollectorListener
	{
		/**
		 * Platform whose contents were built last; it is compared by identity with the model's
		 * selection to decide whether to rebuild.
		 */
		private PlatformType platform;
		private Composite contents;

		PlatformWizardPage()
		{
			super("platform", PublishDeploymentWizard.this.publishType, PublishDeploymentWizard.this.model); //$NON-NLS-1$
			// The page starts incomplete, and only setErrorMessage(null) marks it complete.
			setPageComplete(false);
		}

		@Override
		public void setVisible(boolean visible)
		{
			Object selected = model.get(PublishWizardConstants.SELECTED_PLATFORM_KEY);
			// Rebuilds only when the page is shown and the platform changed; returning with the
			// same platform keeps the existing controls and the values entered in them.
			if (visible && selected != null && selected != platform)
			{
				platform = (PlatformType) selected;
				setTitle(platform.toString());
				if (contents != null)
				{
					// The previous platform's controls are disposed of first, so the page holds
					// only one platform's component.
					contents.dispose();
				}
				contents = new Composite((Composite) getControl(), SWT.NONE);
				contents.setLayout(GridLayoutFactory.fillDefaults().create());
				contents.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
				IPlatformConfigurationComponent<?> component = createComponent(getTitaniumProject());
				// Stored even when null, which replaces the previous platform's component, so
				// saveSettings never saves an outdated one.
				model.put(PublishWizardConstants.PLATFORM_COMPONENT, component);
				if (component != null)
				{
					component.addStatusCollectorListener(this);
					component.createContents(contents);
				}
				if (publishType.contributesConfigurationControl())
				{
					publishType.createConfigurationControl(contents, model, getStatusCollector());
				}
				((Composite) getControl()).layout(true, true);
				// With no component there is nothing to validate, so the page is marked complete
				// at once.
				if (component != null)
				{
					component.validate();
				}
				else
				{
					setErrorMessage(null);
				}
				((IWizardContainer2) getContainer()).updateSize();
			}
			else if (!visible)
			{
				// the summary shown next reads the configuration
				saveSettings();
			}
			super.setVisible(visible);
		}

		private IPlatformConfigurationComponent<?> createComponent(TitaniumProject project)
		{
			// Android, iOS and MobileWeb each get a component; any other platform gets null.
			switch (platform)
			{
				case Android:
					return new AndroidDistributionComponent(new AndroidDistributionConfiguration(project.getProject()),
							IAndroidLaunchConfigurationUIConstants.ID_ANDROID_PACKAGER_LAUNCH_CONFIGURATION_TYPE);
				case iOS:
					return new SimpleiPhonePackagingComponent(new IOSConfiguration(project,
							ProvisioningProfileType.DISTRIBUTION));
				case MobileWeb:
					return new MobileWebPackageComponent(new MobileWebPackageConfiguration(project.getProject()));
				default:
					return null;
			}
		}

		public void statusChanged(IStatus oldStatus, IStatus status)
		{
			// A null or OK status clears the message, and the overridden setErrorMessage then
			// marks the page complete; any other status shows its message and keeps the page
			// incomplete.
			setErrorMessage((status == null || status.isOK()) ? null : status.getMessage());
		}

		@Override
		protected void saveSettings()
		{
			// Reads the component from the model rather than a field, so it saves whichever
			// component setVisible stored last, or nothing when that was null.
			Object component = model.get(PublishWizardConstants.PLATFORM_COMPONENT);
			if (component instanceof IPlatformConfigurationComponent<?>)
			{
				((IPlatformConfigurationComponent<?>) component).saveSettings();
			}
		}

		@Override
		public String getStepName()
		{
			// The title is the platform's text, set in setVisible, so it is empty until a platform
			// has been shown.
			return getTitle();
		}
	}
}
