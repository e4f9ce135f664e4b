/*
 * Keeps the running Mobile Web core plug-in in a static field for getDefault. The field is set
 * only after super.start returns, and is cleared before super.stop runs.
 */
package com.solroro.titanium.mobileweb.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The Mobile Web core plug-in's activator.
 */
public class MobileWebCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.mobileweb.core"; //$NON-NLS-1$

	private static MobileWebCorePlugin plugin;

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

	public static MobileWebCorePlugin getDefault()
	{
		return plugin;
	}
}
