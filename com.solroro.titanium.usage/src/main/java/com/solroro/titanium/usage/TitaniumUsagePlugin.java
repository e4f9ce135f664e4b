/*
 * Writes error messages to the Eclipse log of the bundle holding this class, tagged with
 * PLUGIN_ID. It keeps no state, and the bundle is looked up on each call.
 */
package com.solroro.titanium.usage;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.FrameworkUtil;

/**
 * The usage plug-in's log.
 */
public class TitaniumUsagePlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.usage"; //$NON-NLS-1$

	public static void logError(String message)
	{
		ILog log = Platform.getLog(FrameworkUtil.getBundle(TitaniumUsagePlugin.class));
		log.log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
}
