/*
 * Sets default preferences when the plugin's default scope is first initialized: it syncs Android
 * and Titanium settings, then writes the default iOS display.
 */
package com.solroro.titanium.mobile.preferences;

import com.solroro.titanium.mobile.cli.TitaniumPrefSync;
import com.solroro.titanium.mobile.internal.android.AndroidPrefSync;
import com.aptana.core.util.EclipseUtil;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class MobileCorePreferenceInitializer extends AbstractPreferenceInitializer {
	/**
	 * MobilePreferenceUtil also uses this value as the fallback when no stored value maps to a
	 * display type.
	 */
	public static final IOSDisplayType DEFAULT_IOS_DISPLAY = IOSDisplayType.NON_RETINA;

	@Override
	public void initializeDefaultPreferences() {
		// Sync android preferences
		new AndroidPrefSync().run(null);
		// Sync Titanium preferences
		new TitaniumPrefSync().initialize();

		// initialize preference store
		IEclipsePreferences store = EclipseUtil.defaultScope().getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$

		// default iOS display
		store.put(IMobilePreferenceConstants.IOS_DISPLAY, DEFAULT_IOS_DISPLAY.getName());
	}

}
