package com.solroro.titanium.mobile;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;

/**
 * The activator of the mobile plug-in. On start it tells the SDK manager which preferences hold
 * the Android SDK and BlackBerry NDK folders, and it schedules the mobile metadata loader.
 */
public class MobilePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.mobile"; //$NON-NLS-1$

	private static MobilePlugin plugin;

	private KeystoreManager keystoreManager;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		TitaniumCorePlugin.getDefault().getSDKManager()
				.registerPrefKey(AndroidSDKLocator.class, PLUGIN_ID, "ANDROID_SDK_PATH"); //$NON-NLS-1$
		TitaniumCorePlugin.getDefault().getSDKManager()
				.registerPrefKey(BlackBerrySDKLocator.class, PLUGIN_ID, "BLACKBERRY_NDK_PATH"); //$NON-NLS-1$
		new TiMobileMetadataLoader().schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static MobilePlugin getDefault()
	{
		return plugin;
	}

	public synchronized KeystoreManager getKeystoreManager()
	{
		if (keystoreManager == null)
		{
			keystoreManager = new KeystoreManager();
		}
		return keystoreManager;
	}
}
