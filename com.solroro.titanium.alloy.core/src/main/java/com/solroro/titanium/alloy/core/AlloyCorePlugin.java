package com.solroro.titanium.alloy.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import com.aptana.core.util.ExecutableUtil;

/**
 * The activator of the Alloy core plug-in.
 */
public class AlloyCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.alloy.core"; //$NON-NLS-1$

	private static AlloyCorePlugin plugin;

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

	public static AlloyCorePlugin getDefault()
	{
		return plugin;
	}

	/**
	 * The alloy command line that npm installed, found on the PATH; null when there is none.
	 */
	public static IPath getAlloyPath()
	{
		return ExecutableUtil.find("alloy", true, null); //$NON-NLS-1$
	}
}
