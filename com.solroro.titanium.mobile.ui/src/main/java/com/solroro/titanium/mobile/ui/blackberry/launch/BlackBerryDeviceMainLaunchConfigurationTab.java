/*
 * Launch tab for a BlackBerry device run. It loads stored attributes into a configuration object
 * shared with the device component and refreshes the fields from it. On apply, it saves the fields
 * back into that object and writes them out as attributes. Only Titanium projects that target
 * BlackBerry are accepted.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryConfiguration;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.launching.BaseTitaniumMobileLaunchConfigurationTab;
import com.aptana.core.logging.IdeLog;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Main tab of a BlackBerry device run: the project and the device settings of {@link BlackBerryDeviceComponent}.
 */
public class BlackBerryDeviceMainLaunchConfigurationTab extends BaseTitaniumMobileLaunchConfigurationTab
{
	/**
	 * The same instance is passed to the component, so values set here in initializeFrom show up
	 * in its refreshContents.
	 */
	private BlackBerryConfiguration blackBerryConfiguration = new BlackBerryConfiguration();

	public BlackBerryDeviceMainLaunchConfigurationTab()
	{
		packagingComponent = new BlackBerryDeviceComponent(blackBerryConfiguration);
		// Registers the tab, so the component's validation status reaches it.
		packagingComponent.addStatusCollectorListener(this);
	}

	@Override
	protected void updateConfiguration()
	{
		IProject project = getSelectedProject();
		// A null selection keeps the previously set project.
		if (project != null)
		{
			blackBerryConfiguration.setProject(project);
		}
	}

	@Override
	protected Group createPlatformControl(Composite parent)
	{
		Group group = super.createPlatformControl(parent);
		// Spans both columns of the platform group.
		packagingComponent.createContents(group).setLayoutData(
				GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());
		return group;
	}

	@Override
	public void initializeFrom(ILaunchConfiguration configuration)
	{
		super.initializeFrom(configuration);
		try
		{
			// If reading fails partway, the values read so far stay set, the error is logged, and
			// the refresh still runs. Empty values then show the preferences.
			blackBerryConfiguration.setDebugTokenPath(BlackBerryLaunchConfigurationUtil.getConfiguredDebugTokenPath(configuration));
			blackBerryConfiguration.setDeviceIP(BlackBerryLaunchConfigurationUtil.getDeviceIPAddress(configuration));
			blackBerryConfiguration.setDevicePassword(BlackBerryLaunchConfigurationUtil.getDevicePassword(configuration));
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobileUIPlugin.getDefault(), e);
		}
		packagingComponent.refreshContents();
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		super.performApply(configuration);
		// Must come first, so the shared configuration holds the field values before they are
		// written as attributes.
		packagingComponent.saveSettings();
		configuration.setAttribute("blackberry_debug_token", blackBerryConfiguration.getDebugTokenPath()); //$NON-NLS-1$
		configuration.setAttribute("blackberry_device_ip", blackBerryConfiguration.getDeviceIP()); //$NON-NLS-1$
		// The password goes through the utility rather than a plain attribute key, unlike the
		// token and IP above.
		BlackBerryLaunchConfigurationUtil.setDevicePassword(configuration, blackBerryConfiguration.getDevicePassword());
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		// The project must also pass the Titanium BlackBerry deploy-target check.
		return super.isProjectValid(project) && new TitaniumProject(project).isBlackBerryDeployTarget();
	}

	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.blackberry.installer.launchConfigurationType"; //$NON-NLS-1$
	}
}
