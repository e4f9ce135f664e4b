/*
 * Activator of the OpenShift deploy plug-in. start publishes the running instance through
 * getDefault and stop clears it. The one OpenShiftUserManager is made on first request and then
 * shared, so every caller sees the same signed-in user.
 */
package com.solroro.titanium.deploy.openshift;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the OpenShift deploy plug-in; holds the OpenShift user manager.
 */
public class RedHatPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.deploy.openshift"; //$NON-NLS-1$

	private static RedHatPlugin plugin;

	private OpenShiftUserManager userManager;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static RedHatPlugin getDefault()
	{
		return plugin;
	}

	public static String getPluginIdentifier()
	{
		return PLUGIN_ID;
	}

	/**
	 * Synchronized so two first callers at once still get a single manager.
	 */
	public synchronized OpenShiftUserManager getUserManager()
	{
		if (userManager == null)
		{
			userManager = new OpenShiftUserManager();
		}
		return userManager;
	}
}
