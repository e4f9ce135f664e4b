package com.solroro.titanium.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Titanium core plug-in.
 */
public class TitaniumCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.core"; //$NON-NLS-1$

	private static TitaniumCorePlugin plugin;

	private TitaniumUserManager userManager;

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

	public static TitaniumCorePlugin getDefault()
	{
		return plugin;
	}

	public synchronized TitaniumUserManager getUserManager()
	{
		if (userManager == null)
		{
			userManager = new TitaniumUserManager();
		}
		return userManager;
	}
}
