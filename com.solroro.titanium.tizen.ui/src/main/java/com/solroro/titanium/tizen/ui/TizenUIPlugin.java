/*
 * Keeps the running Tizen UI plug-in in a static field for getDefault; the field is set after the
 * superclass starts and is null outside the bundle's active life.
 */
package com.solroro.titanium.tizen.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Tizen UI plug-in's activator.
 */
public class TizenUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.tizen.ui"; //$NON-NLS-1$

	private static TizenUIPlugin plugin;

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

	public static TizenUIPlugin getDefault()
	{
		return plugin;
	}
}
