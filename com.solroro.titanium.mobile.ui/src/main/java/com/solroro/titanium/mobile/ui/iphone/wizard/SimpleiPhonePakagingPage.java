/*
 * Wizard page that hosts SimpleiPhonePackagingComponent, taking its title and description from the
 * configuration. The constructor builds the component with an optional launch type id and
 * registers the page as its status listener, so validation results reach the page.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import com.solroro.titanium.mobile.iphone.IOSConfiguration;

import org.eclipse.swt.widgets.Composite;

public class SimpleiPhonePakagingPage extends AbstractiPhonePackagingPage
{

    public SimpleiPhonePakagingPage(String pageName, IOSConfiguration iosConfiguration)
    {
        // Passing null lets the component choose the launch type from the configuration.
        this(pageName, iosConfiguration, null);
    }

    public SimpleiPhonePakagingPage(String pageName, IOSConfiguration iosConfiguration, String launchConfigurationTypeId)
    {
        super(pageName, IOSConfigurationMessages.getWizardPageTitle(iosConfiguration), iosConfiguration);
        setDescription(IOSConfigurationMessages.getWizardPageDescription(iosConfiguration));
        this.packagingComponent = new SimpleiPhonePackagingComponent(iosConfiguration, launchConfigurationTypeId);
        packagingComponent.addStatusCollectorListener(this);
    }

    @Override
    public void createControl(Composite parent)
    {
        super.createControl(parent);
    }

    protected void createOutputLocation(Composite threeGridComp)
    {
    	// output location will be added with adHoc section
    }

    @Override
    public String getStepName()
    {
        return Messages.IPhoneDistributeRegisterPage_Title;
    }

    @Override
    protected AbstractiPhonePackagingComponent createPackagingComponent()
    {
        // Built without a launch type id, so the type comes from the configuration alone.
        return new SimpleiPhonePackagingComponent(iosConfiguration);
    }

}
