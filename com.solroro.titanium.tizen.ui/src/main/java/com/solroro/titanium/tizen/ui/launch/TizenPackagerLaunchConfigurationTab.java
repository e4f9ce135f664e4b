/*
 * Builds the launch tab for packaging a Titanium project for Tizen, pairing the base mobile tab
 * with a TizenPackagingComponent that shares one PlatformPackageConfiguration with it.
 * initializeFrom reads the distribution path, SDK version and project name from the launch
 * configuration into that shared object and then refreshes the component. performApply writes them
 * back as the tizen_distribute_path, sdk_version and ATTR_PROJECT_NAME attributes.
 * getConfiguredSDK resolves the stored SDK version or falls back to the latest located SDK, and is
 * static so it needs no tab instance. Only projects whose tiapp model lists tizen as a deploy
 * target are accepted.
 */
package com.solroro.titanium.tizen.ui.launch;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.mobile.PlatformPackageConfiguration;
import com.solroro.titanium.mobile.ui.launching.BaseTitaniumMobileLaunchConfigurationTab;
import com.solroro.titanium.tizen.core.TizenSDKEntity;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.solroro.titanium.tizen.ui.TizenUIPlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;

import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class TizenPackagerLaunchConfigurationTab extends BaseTitaniumMobileLaunchConfigurationTab
{
	/**
	 * Shared with the packaging component, which holds the same object and reads and writes it.
	 */
	protected PlatformPackageConfiguration tizenPlatformConfiguration;

	public TizenPackagerLaunchConfigurationTab()
	{
		super();
		// The component receives this same configuration object, so project and SDK values set by
		// either side are seen by the other.
		tizenPlatformConfiguration = new PlatformPackageConfiguration();
		packagingComponent = new TizenPackagingComponent(tizenPlatformConfiguration);
		// Registers this tab as a listener on the component's status collector.
		packagingComponent.addStatusCollectorListener(this);
	}

	@Override
	protected void updateConfiguration()
	{
		// Only a non-null selection updates the shared configuration; with no project selected,
		// the project set earlier stays in place.
		IProject project = getSelectedProject();
		if (project != null)
		{
			tizenPlatformConfiguration.setProject(project);
		}
	}

	@Override
	protected Group createPlatformControl(Composite parent)
	{
		Group group = super.createPlatformControl(parent);

		Composite row = packagingComponent.createContents(group);
		// The packaging row spans two columns of the group and stretches horizontally but not
		// vertically.
		row.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());

		return group;
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);

		// Nothing Tizen-specific is written while no Titanium project is resolved, so these
		// attributes stay as they were.
		if (tizenPlatformConfiguration.getTiProject() != null)
		{
			// Saving first matters: the component's saveSettings stores the latest located SDK
			// into the shared configuration, and that is the SDK whose version is written below.
			packagingComponent.saveSettings();

			configuration.setAttribute("tizen_distribute_path", //$NON-NLS-1$
					tizenPlatformConfiguration.getDistributionLocation());

			SDKEntity sdk = tizenPlatformConfiguration.getSDKEntity();
			if (sdk != null)
			{
				configuration.setAttribute("sdk_version", sdk.getVersion()); //$NON-NLS-1$
			}

			IProject project = tizenPlatformConfiguration.getProject();
			// An inaccessible project, such as a closed one, is not recorded.
			if (project != null && project.isAccessible())
			{
				configuration.setAttribute("ATTR_PROJECT_NAME", project.getName()); //$NON-NLS-1$
			}
		}
	}

	public static TizenSDKEntity getConfiguredSDK(ILaunchConfiguration configuration) throws CoreException
	{
		// use the SDK version stored in the configuration, or the latest SDK
		// when none is set.
		TizenSDKEntity sdk = null;
		// A null default lets an absent attribute be told apart from a stored version.
		String sdkVersion = configuration.getAttribute("sdk_version", (String) null); //$NON-NLS-1$
		if (sdkVersion != null)
		{
			// A stored version that is no longer found is an error rather than a fallback to the
			// latest SDK, and the missing version is formatted into the message.
			sdk = (TizenSDKEntity) TizenSDKLocator.getInstance().findVersion(sdkVersion);
			if (sdk == null)
			{
				throw new CoreException(new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", MessageFormat.format( //$NON-NLS-1$
						Messages.TizenPackagerLaunchConfigurationTab_SDKVersionNotFound, sdkVersion)));
			}
		}
		else
		{
			// With no stored version the latest located SDK is used; having none at all is an
			// error, so this method either returns a non-null SDK or throws.
			sdk = (TizenSDKEntity) TizenSDKLocator.getInstance().getLatestVersion();
			if (sdk == null)
			{
				throw new CoreException(
						new Status(IStatus.ERROR, "com.solroro.titanium.tizen.ui", //$NON-NLS-1$
								Messages.TizenPackagerLaunchConfigurationTab_DefaultSDKNotFound));
			}
		}

		return sdk;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);

		try
		{
			// An absent path becomes the empty string.
			String destPath = configuration.getAttribute("tizen_distribute_path", ""); //$NON-NLS-1$ //$NON-NLS-2$
			tizenPlatformConfiguration.setDistributionLocation(destPath);

			// If the SDK cannot be resolved, the thrown CoreException skips every remaining step
			// here, so the project is not set either; only the logging and the refresh below run.
			SDKEntity sdk = getConfiguredSDK(configuration);
			if (sdk != null)
			{
				tizenPlatformConfiguration.setSDKEntity(sdk);
			}

			String projectName = configuration.getAttribute("ATTR_PROJECT_NAME", (String)null); //$NON-NLS-1$
			// With no stored project name, the text of the project label shown by the base tab is
			// used instead.
			if (StringUtil.isEmpty(projectName))
			{
				projectName = getProjectLabel().getText();
			}

			IProject project = null;
			if (!StringUtil.isEmpty(projectName))
			{
				// getProject returns a handle even for a project that does not exist; the
				// accessibility check below filters out missing or closed ones.
				project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			}

			if (project != null && project.isAccessible())
			{
				tizenPlatformConfiguration.setProject(project);
			}

			// Make sure we have the configuration set
			packagingComponent.setConfiguration(tizenPlatformConfiguration);
		}
		catch (CoreException e)
		{
			// Errors are logged under the mobile distribution debug scope rather than shown,
			// leaving the tab partly initialized.
			IdeLog.logError(TizenUIPlugin.getDefault(), e, "com.solroro.titanium.mobile/debug/distribution"); //$NON-NLS-1$
		}

		// Runs whether loading succeeded or not, so the component always refreshes from the
		// current shared configuration.
		packagingComponent.refreshContents();
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		try
		{
			// Reading the tiapp model can throw; any exception, including one from the base check,
			// makes the project invalid rather than propagating.
			ITiAppModel tiAppModel = new TitaniumProject(project).getTiAppModel();

			// Valid only if the base check passes and the tiapp model names tizen as a deploy
			// target.
			return super.isProjectValid(project) && TiAppModelUtil.isDeployTarget(tiAppModel, "tizen"); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			return false;
		}
	}

	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.tizen.core.packager.launchConfigurationType"; //$NON-NLS-1$
	}
}
