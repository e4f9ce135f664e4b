package com.solroro.titanium.publish;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class TitaniumPublishPlugin extends AbstractUIPlugin
{

	/**
	 * The plug-in ID
	 */
	public static final String PLUGIN_ID = "com.solroro.titanium.publish"; //$NON-NLS-1$

	// The shared instance
	private static TitaniumPublishPlugin plugin;

	private PublishManager publishManager;

	private final PlatformsPublishManager platformsPublishManager = new PlatformsPublishManager();

	/**
	 * The constructor
	 */
	public TitaniumPublishPlugin()
	{
		super();
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// The manager is dropped, so after a restart the next request reloads types and targets
		// from storage.
		publishManager = null;

		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared plug-in instance
	 * 
	 * @return the shared instance
	 */
	public static TitaniumPublishPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Gets the PublishManager, creating it on first use.
	 * 
	 * @return
	 */
	public synchronized PublishManager getPublishManager()
	{
		// Synchronized so that concurrent first calls build only one manager. Its constructor
		// reads extensions and secure storage.
		if (publishManager == null)
		{
			publishManager = new PublishManager();
		}

		return publishManager;
	}

	public PlatformsPublishManager getPlatformsPublishManager()
	{
		return platformsPublishManager;
	}
}
