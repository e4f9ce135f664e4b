/*
 * NLS message holder. The static block fills each public String field from the bundle key of the
 * same name, and the private constructor prevents instances.
 */
package com.solroro.titanium.acs.internal.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.solroro.titanium.acs.internal.ui.messages"; //$NON-NLS-1$
	public static String NodeACSStartup_Install_NodeACS_Job;
	public static String NodeACSStartup_Login_NodeACS_Task;
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
