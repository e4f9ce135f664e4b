/*
 * Holds the localized strings for the Node.ACS project wizard and its page. The static block has
 * NLS fill each public static field from the entry with the same key in the messages bundle.
 */
package com.solroro.titanium.acs.internal.ui.wizards;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.acs.internal.ui.wizards.messages"; //$NON-NLS-1$

	public static String NewNodeACSProjectWizard_ProjectPage_Title;
	public static String NewNodeACSProjectWizard_ProjectPage_Description;
	public static String NewNodeACSProjectWizard_Title;
	public static String NewNodeACSProjectWizard_CreateOp_Title;
	public static String NewNodeACSProjectWizard_CreationProblem;
	public static String NewNodeACSProjectWizard_ErrorOpeningPackageJSON;
	public static String NewNodeACSProjectWizard_InternalError;

	/**
	 * Runs once when the class loads, so the fields are set before any wizard code reads them.
	 */
	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
