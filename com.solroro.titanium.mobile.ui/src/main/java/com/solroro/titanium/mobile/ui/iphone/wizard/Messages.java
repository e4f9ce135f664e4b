/*
 * Holds the localized user-facing strings for the iOS run, debug, profile and distribute wizards,
 * their pages and their handlers, as public static fields. The static initializer hands the class
 * to the Eclipse NLS mechanism. NLS reads the properties bundle named by BUNDLE_NAME and assigns
 * each value to the field whose name equals its key. Because that load runs during class
 * initialization, the first read of any field fills them all. Callers then read the fields by
 * name, as RunOnDeviceIOSConfigurator does for its launch failure message.
 */
package com.solroro.titanium.mobile.ui.iphone.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Base name of the bundle, resolved on the class path as messages.properties in this package
     * plus any locale-specific variants. It must stay in step with the package name, or the keys
     * cannot be found.
     */
    private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.iphone.wizard.messages"; //$NON-NLS-1$

    /**
     * Each field name must match a key in the bundle exactly. Each field must also stay public,
     * static and non-final so NLS can assign it by reflection. Renaming a field without renaming
     * its key leaves that field without its translated text.
     */
    public static String AdhocHandler_sdk_compatibility_title;
    public static String DistributeWizard_ErrorDialogTitle;
    /**
     * Used as the message of the ERROR status that RunOnDeviceIOSConfigurator.buildConfiguration
     * returns when creating or launching the installer configuration throws a CoreException.
     */
    public static String DistributeWizard_LaunchConfigurationFailed_Error;

    public static String IOSConfigurationMessages_TestOnDevice_Desc;
    public static String IOSConfigurationMessages_TestOnDevice_Title;
    public static String IOSConfigurationUIHelper_UseSystemSettings_Label;

    public static String IOSGeneralComponent_select_format_lbl;
    public static String IOSGeneralComponent_specify_location_error;
    public static String IOSGeneralComponent_specify_location_lbl;
    public static String IPhoneDistributePage_AdHocDescription;
    public static String IPhoneDistributePage_DistributionCertificateLabel;
    public static String IPhoneDistributePage_DistributionCertificateLink;
    public static String IPhoneDistributePage_DistributionLocationLabel;
    public static String IPhoneDistributePage_iTunesLabel;
    public static String IPhoneDistributePage_NoProfileError;
    public static String IPhoneDistributePage_ObtainProvisioningProfileLabel;
    public static String IPhoneDistributePage_ObtainProvisioningProfileLink;
    public static String IPhoneDistributePage_ProvisioningProfileLabel;
    public static String IPhoneDistributePage_RegisterDeviceLabel;
    public static String IPhoneDistributePage_RemoveProfileLabel;
    public static String IPhoneDistributePage_SelectDistCertLabel;
    public static String IPhoneDistributePage_SelectCertError;
    public static String IPhoneDistributePage_SelectProfileError;
    public static String IPhoneDistributePage_SelectProfileLabel;
    public static String IPhoneDistributePage_SelectSDKVersionLabel;
    public static String IPhoneDistributePage_SelectProfileAppIdError;
    public static String IPhoneDistributePage_SignupLabel;
    public static String IPhoneDistributePage_ManageLink;
    public static String IPhoneDistributePage_ProvisionError_Title;
    public static String IPhoneDistributePage_ProvisionError_Message;
    public static String IPhoneDistributePage_SelectSDKError;
    public static String IPhoneDistributeRegisterPage_Title;
    public static String IPhoneDistributeCertificatesPage_Title;
    public static String IPhoneDistributeCertificatesPage_Desc;
    public static String IPhoneDistributeCertificatesPage_ContentDesc;
    public static String IPhoneDistributeProvisioningPage_Title;
    public static String IPhoneDistributeProvisioningPage_Desc;
    public static String IPhoneDistributeProvisioningPage_ContentDesc;
    public static String IPhoneDistributePage_Title;
    public static String IPhoneDistributePage_Adhoc_Desc;
    public static String IPhoneDistributePage_Desc;
    public static String IPhoneDistributePage_Description;
    
    public static String IPhoneDistributePage_Detected;
    public static String IPhoneDistributePage_WWDRCertificateLabel;
    public static String RunOnDevicePage_RegisterDeviceLabel;
    public static String RunOnDevicePage_WWDRCertificateLabel;
    public static String RunOnDevicePage_Description;
    public static String RunOnDevicePage_ObtainDevelopmentCertificateLabel;
    public static String RunOnDevicePage_ObtainDevelopmentProvisioningProfileLabel;
    public static String RunOnDevicePage_SelectDevelopmentCertificateLabel;
    public static String RunOnDevicePage_Title;
    public static String RunOnDevicePage_Desc;
    public static String RunOnDevicePage_SignupLabel;
    public static String RunOnDevicePage_UploadDevelopmentProvisioningProfileLabel;
    public static String RunOnDeviceWizard_ErrorDialogTitle;
    public static String RunOnDeviceCertificatesPage_ContentDesc;
    public static String RunOnDeviceCertificatesPage_Desc;
    public static String RunOnDeviceProvisioningPage_Desc;
    public static String RunOnDeviceProvisioningPage_ContentDesc;

    public static String RunOnDeviceWizard_LaunchConfigurationFailed_Error;
    public static String DebugOnDeviceHandler_toastInfoMessage;
    public static String DebugOnDevicePage_Description;
    public static String DebugOnDevicePage_Title;
    public static String DebugOnDevicePage_Desc;
    public static String ProfileOnDevicePage_Description;
    public static String ProfileOnDevicePage_Title;
    public static String ProfileOnDevicePage_Desc;
    public static String DebugOnDeviceWizard_buildFailed_checkDependencies;
    public static String DebugOnDeviceWizard_buildFailed_checkDependenciesWithDetails;
    public static String DebugOnDeviceWizard_buildFailedTitle;
    public static String DebugOnDeviceWizard_DetailStep4;

    public static String DebugOnDeviceWizard_Status_Help_Link;

    public static String DebugOnDeviceWizard_Step1;
    public static String DebugOnDeviceWizard_Step2;
    public static String DebugOnDeviceWizard_Step3;
    public static String DebugOnDeviceWizard_Step4;
    public static String DebugOnDeviceWizard_DetailStep1;
    public static String DebugOnDeviceWizard_DetailStep2;
    public static String DebugOnDeviceWizard_DetailStep3;
    public static String DownloadItunesError;
    public static String DevAccountError;
    public static String openBrowse;

    public static String SimpleiPhonePackagingComponent_adhoc_sdk_incompatibility;
    public static String SimpleiPhonePackagingComponent_Keychain_tooltip;
    public static String SimpleiPhonePackagingComponent_SelectKeychain_Label;

    /**
     * Runs once, when the class is first initialized, so every field is filled before any caller
     * can read it. Without this block every field stays null.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is never instantiated; all access goes through the static fields.
     */
    private Messages()
    {
    }
}
