package com.solroro.titanium.mobile.ui.iphone.launch;

import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobile.ui.iphone.wizard.SimpleiPhonePackagingComponent;
import com.solroro.titanium.mobile.ui.launching.BaseTitaniumMobileLaunchConfigurationTab;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Base of the iOS device and packaging launch tabs: the signing settings (certificate, keychain,
 * provisioning profile, SDK) of the selected project for the subclass's profile type, in the
 * platform group. A launch is valid only when these settings are.
 */
public abstract class BaseIOSLaunchConfigurationTab extends BaseTitaniumMobileLaunchConfigurationTab
{
	protected ProvisioningProfile.ProvisioningProfileType type;
	protected IOSConfiguration iosConfiguration;

	@Override
	protected Group createPlatformControl(Composite parent)
	{
		Group group = super.createPlatformControl(parent);
		updateConfiguration();
		SimpleiPhonePackagingComponent component = new SimpleiPhonePackagingComponent(iosConfiguration,
				getLaunchConfigurationTypeId());
		packagingComponent = component;
		component.addStatusCollectorListener(this);
		component.addSelectionListener(this);
		component.createContents(group);
		return group;
	}

	@Override
	protected boolean isProjectValid(IProject project)
	{
		return super.isProjectValid(project) && new TitaniumProject(project).isIPhoneDeployTarget();
	}

	@Override
	public boolean isValid(ILaunchConfiguration config)
	{
		if (!super.isValid(config))
		{
			return false;
		}
		// the signing settings' own check sets the error message through statusChanged
		if (packagingComponent != null)
		{
			packagingComponent.validate();
		}
		return getErrorMessage() == null;
	}

	@Override
	protected void updateConfiguration()
	{
		IProject project = getSelectedProject();
		iosConfiguration = new IOSConfiguration((project == null) ? null : new TitaniumProject(project), type);
		if (packagingComponent instanceof SimpleiPhonePackagingComponent)
		{
			((SimpleiPhonePackagingComponent) packagingComponent).setIOSConfiguration(iosConfiguration);
		}
	}
}
