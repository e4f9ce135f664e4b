/*
 * Activator of the Alloy UI plug-in. start stores the running instance after super.start, and stop
 * clears it before super.stop, so getDefault returns null outside that window.
 */
package com.solroro.titanium.alloy.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Alloy UI plug-in.
 */
public class AlloyUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.alloy.ui"; //$NON-NLS-1$

	private static AlloyUIPlugin plugin;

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

	public static AlloyUIPlugin getDefault()
	{
		return plugin;
	}
}
