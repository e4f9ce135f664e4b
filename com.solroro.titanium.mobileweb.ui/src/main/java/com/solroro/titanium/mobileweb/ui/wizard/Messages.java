/*
 * Holds the localized strings for the mobileweb packaging wizard, its page and its configurator.
 * The static initializer has NLS load the messages bundle and assign each entry to the public
 * static field whose name equals its key. A field name must therefore match a key in that bundle
 * exactly, and renaming one side without the other breaks the link between them.
 */
package com.solroro.titanium.mobileweb.ui.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file; it must match that file's package and name.
	 */
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobileweb.ui.wizard.messages";//$NON-NLS-1$

	public static String MobileWebPackageConfigurator_MobileWeb_package_error;

	public static String MobileWebPackagingPage_Description;
	public static String MobileWebPackagingPage_existing_project_option;
	public static String MobileWebPackagingPage_local_directory_option;
	public static String MobileWebPackagingPage_location_label;
	public static String MobileWebPackagingPage_location_not_valid_label;
	public static String MobileWebPackagingPage_new_project_option;
	public static String MobileWebPackagingPage_no_location_label;
	public static String MobileWebPackagingPage_no_project_location_label;
	public static String MobileWebPackagingPage_no_project_name_label;
	public static String MobileWebPackagingPage_packaging_title;
	public static String MobileWebPackagingPage_project_exists_label;
	public static String MobileWebPackagingPage_project_name_label;

	public static String PackageMobileWebWizard_case_varient_exists_error;
	public static String PackageMobileWebWizard_creation_error;
	public static String PackageMobileWebWizard_internal_error;
	public static String PackageMobileWebWizard_new_project_job_title;
	public static String PackageMobileWebWizard_Package_mobile_web;
	public static String PackageMobileWebWizard_Package_mobile_web_error;
	public static String PackageMobileWebWizard_packaging_complete_title;
	public static String PackageMobileWebWizard_packaging_complete_message;
	public static String PackageMobileWebWizard_packaging_error_message;
	public static String PackageMobileWebWizard_packaging_error_title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class serves only as a holder of static fields.
	 */
	private Messages() {
	}
}
