package com.solroro.titanium.nodejs.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The Node.js core plug-in: the npm package manager, the Node.js service and the npm packages the IDE
 * manages.
 */
public class NodeJSCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.nodejs.core"; //$NON-NLS-1$

	private static NodeJSCorePlugin plugin;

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
		return new NodePackageManager();
	}

	public INodeJSService getNodeJSService()
	{
		return new NodeJSService();
	}

	public INodePackagesProvider getNodePackagesProvider()
	{
		return new NodePackagesProvider();
	}
}
