/*
 * Holds the localized strings for the Node.js CLI helpers; NLS fills each public static field from
 * the messages bundle when the class loads.
 */
package com.solroro.titanium.mobile.cli.nodejs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.cli.nodejs.messages"; //$NON-NLS-1$

	public static String BlackBerryNodeJSCommandsHelper_blackberryBuildAndDeployProcessName;
	public static String BlackBerryNodeJSCommandsHelper_launchingSimulatorFailed;
	public static String BlackBerryNodeJSCommandsHelper_launchingSimulatorTask;

	static
	{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
