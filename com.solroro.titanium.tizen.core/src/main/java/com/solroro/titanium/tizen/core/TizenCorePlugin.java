/*
 * Activator for the Tizen core bundle. On start it registers the Tizen SDK path preference with
 * the shared SDK manager under the TizenSDKLocator class, so the manager can create that locator
 * from the stored path. It keeps the running instance in a static field for getDefault.
 */
package com.solroro.titanium.tizen.core;

import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.core.TitaniumCorePlugin;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class TizenCorePlugin extends Plugin {

	/**
	 * PLUGIN_ID
	 */
	public static final String PLUGIN_ID = "com.solroro.titanium.tizen.core"; //$NON-NLS-1$

	private static TizenCorePlugin plugin;

	/**
	 * start
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);

		SDKManager sdkManager = TitaniumCorePlugin.getDefault().getSDKManager();
		sdkManager.registerPrefKey(TizenSDKLocator.class,
				PLUGIN_ID,
				ITizenPreferenceConstants.PREFERENCES_TIZEN_SDK_PATH);

		// The static instance is set only after registration, so getDefault returns null if start
		// throws, and again after stop.
		plugin = this;
	}

	/**
	 * stop
	 */
	@Override
	public void stop(BundleContext context) throws Exception {

		plugin = null;
		super.stop(context);

	}

	/**
	 * getDefault
	 * 
	 * @return
	 */
	public static TizenCorePlugin getDefault() {
		return plugin;
	}
}
