/*
 * Supplies the localized strings used by TizenNodeJSCommandsHelper. When the class loads, NLS
 * fills each public static field from the bundle key with the same name.
 */
package com.solroro.titanium.tizen.core.cli;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.solroro.titanium.tizen.core.cli.messages"; //$NON-NLS-1$
	
	public static String TizenNodeJSCommandsHelper_CLI_Not_Found;
	public static String TizenNodeJSCommandsHelper_Launching_App_Tizen;
	public static String TizenNodeJSCommandsHelper_MissingConfiguration;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
		// no-op
	}
}
