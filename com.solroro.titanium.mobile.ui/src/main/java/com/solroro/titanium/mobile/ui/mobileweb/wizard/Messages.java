/*
 * Holds the localized strings for the Mobile Web packaging page, wizard and configurator. The
 * static initializer loads the bundle and assigns each public static field the value whose key
 * equals the field's name. Callers then read plain fields such as
 * PackageMobileWebWizard_Package_mobile_web once the class has loaded.
 */
package com.solroro.titanium.mobile.ui.mobileweb.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	/**
	 * Base name of the properties bundle; its keys must match the field names below character for
	 * character, or those fields are not filled from it.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.ui.mobileweb.wizard.messages"; //$NON-NLS-1$

	public static String MobileWebPackagingPage_packaging_title;
	public static String MobileWebPackagingPage_existing_project_option;
	public static String MobileWebPackagingPage_local_directory_option;
	public static String MobileWebPackagingPage_new_project_option;
	public static String MobileWebPackagingPage_project_name_label;
	public static String MobileWebPackagingPage_location_label;
	public static String MobileWebPackagingPage_project_exists_label;
	public static String MobileWebPackagingPage_no_project_name_label;
	public static String MobileWebPackagingPage_no_project_location_label;
	public static String MobileWebPackagingPage_no_location_label;
	public static String MobileWebPackagingPage_location_not_valid_label;

	public static String PackageMobileWebWizard_Package_mobile_web_error;
	public static String PackageMobileWebWizard_Package_mobile_web;
	public static String PackageMobileWebWizard_packaging_complete_title;
	public static String PackageMobileWebWizard_packaging_complete_message;
	public static String PackageMobileWebWizard_packaging_error_title;
	public static String PackageMobileWebWizard_packaging_error_message;

	public static String PackageMobileWebWizard_new_project_job_title;
	public static String PackageMobileWebWizard_case_varient_exists_error;
	public static String PackageMobileWebWizard_internal_error;
	public static String PackageMobileWebWizard_creation_error;

	public static String MobileWebPackageConfigurator_MobileWeb_package_error;

	/**
	 * Runs once when the class loads, before any field can be read, so all fields are set before
	 * first use.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages()
	{
	}
}
