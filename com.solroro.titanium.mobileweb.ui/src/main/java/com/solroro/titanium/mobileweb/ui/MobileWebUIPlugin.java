/*
 * Keeps the running Mobile Web UI plug-in in a static field for getDefault. The field is set only
 * after super.start returns, and is cleared before super.stop runs.
 */
package com.solroro.titanium.mobileweb.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Mobile Web UI plug-in's activator.
 */
public class MobileWebUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.mobileweb.ui"; //$NON-NLS-1$

	private static MobileWebUIPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared first so getDefault returns null while the bundle is shutting down.
		plugin = null;
		super.stop(context);
	}

	public static MobileWebUIPlugin getDefault()
	{
		return plugin;
	}
}
