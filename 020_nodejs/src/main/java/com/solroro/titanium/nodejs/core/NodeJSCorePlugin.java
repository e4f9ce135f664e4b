package com.solroro.titanium.nodejs.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Node.js core plug-in, holding its npm package manager.
 */
public class NodeJSCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.nodejs.core"; //$NON-NLS-1$

	private static NodeJSCorePlugin plugin;
	private final INodePackageManager packageManager = new NodePackageManager();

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

	public static NodeJSCorePlugin getDefault()
	{
		return plugin;
	}

	public INodePackageManager getNodePackageManager()
	{
		return packageManager;
	}
}
