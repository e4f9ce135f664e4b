/*
 * Holds the active product plug-in in a static field for getDefault, which returns null before
 * start and after stop.
 */
package com.solroro.titanium.rcp;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the product plug-in.
 */
public class IdePlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.rcp"; //$NON-NLS-1$

	private static IdePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the superclass stops, so callers during shutdown see null.
		plugin = null;
		super.stop(context);
	}

	public static IdePlugin getDefault()
	{
		return plugin;
	}
}
