/*
 * Activates the Titanium UI bundle and keeps the running instance in a static field for
 * getDefault. It also hands out two lazily built services, the mobile platform UI manager and the
 * launch contribution registry, and caches plug-in images. Each service is created on the first
 * request under the instance's lock, so every caller of one instance gets the same object.
 */
package com.solroro.titanium.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

import com.solroro.titanium.ui.mobile.IMobilePlatformUIManager;
import com.solroro.titanium.ui.mobile.MobileLaunchConfigurationContributionRegistry;
import com.solroro.titanium.ui.mobile.MobilePlatformUIManager;

/**
 * The activator of the Titanium UI plug-in.
 */
public class TitaniumUIPlugin extends AbstractUIPlugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.ui"; //$NON-NLS-1$

	/**
	 * Set in start after the superclass has started and cleared in stop before it stops, so it is
	 * null outside that span.
	 */
	private static TitaniumUIPlugin plugin;

	private IMobilePlatformUIManager mobilePlatformUIManager;
	private MobileLaunchConfigurationContributionRegistry launchConfigurationContributionRegistry;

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

	public static TitaniumUIPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Synchronized so two threads asking at once can't each build their own registry.
	 */
	public synchronized MobileLaunchConfigurationContributionRegistry getMobileLaunchConfigurationContributionRegistry()
	{
		if (launchConfigurationContributionRegistry == null)
		{
			launchConfigurationContributionRegistry = new MobileLaunchConfigurationContributionRegistry();
		}
		return launchConfigurationContributionRegistry;
	}

	public synchronized IMobilePlatformUIManager getMobilePlatformUIManager()
	{
		if (mobilePlatformUIManager == null)
		{
			mobilePlatformUIManager = new MobilePlatformUIManager();
		}
		return mobilePlatformUIManager;
	}

	/**
	 * An image of this plug-in by its path, kept in the plug-in's image registry.
	 */
	public static Image getImage(String path)
	{
		// The image registry owns and disposes the images it makes, so callers must not dispose
		// the result.
		Image image = getDefault().getImageRegistry().get(path);
		if (image == null)
		{
			ImageDescriptor descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
			if (descriptor == null)
			{
				// An unknown path gives null and nothing is cached, so each later call for it
				// tries the lookup again.
				return null;
			}
			// Putting the descriptor in and reading it back makes the registry create and keep the
			// image, so later calls for the same path hit the cache.
			getDefault().getImageRegistry().put(path, descriptor);
			image = getDefault().getImageRegistry().get(path);
		}
		return image;
	}
}
