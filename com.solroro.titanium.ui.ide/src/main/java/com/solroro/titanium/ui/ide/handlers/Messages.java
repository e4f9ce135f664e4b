/*
 * Holds the localized strings for the module-install handler: the static block has NLS fill each
 * public static String field from the bundle named below, matching each field to a key of the same
 * name.
 */
package com.solroro.titanium.ui.ide.handlers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.ide.handlers.messages";//$NON-NLS-1$

	public static String InstallModuleHandler_Failure_Message;
	public static String InstallModuleHandler_Failure_Title;
	public static String InstallModuleHandler_Job_InstallModule;
	public static String InstallModuleHandler_Success_Message;
	public static String InstallModuleHandler_Success_Title;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
