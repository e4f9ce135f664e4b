/*
 * Reads and writes the iOS display choice; writes go to the instance scope and are flushed at
 * once.
 */
package com.solroro.titanium.mobile.preferences;

import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class MobilePreferenceUtil {
	
	public static IOSDisplayType getIOSDisplayType() {
		// A null scope list uses the service's default lookup order, so an instance value wins
		// over the default scope.
		String displayType = Platform.getPreferencesService().getString(
				"com.solroro.titanium.mobile", //$NON-NLS-1$
				IMobilePreferenceConstants.IOS_DISPLAY, 
				MobileCorePreferenceInitializer.DEFAULT_IOS_DISPLAY.toString(), 
				null);
		try {
			IOSDisplayType type = IOSDisplayType.valueOf(displayType);
			return type;
		} catch (Exception e) {
			// valueOf throws on null or on any text that is not an exact constant name, such as a
			// localized label, so these cases yield the default.
			return MobileCorePreferenceInitializer.DEFAULT_IOS_DISPLAY;
		}
	}
	
	public static void setIOSDisplayType(IOSDisplayType displayType) {
		IEclipsePreferences prefs = EclipseUtil.instanceScope().getNode("com.solroro.titanium.mobile"); //$NON-NLS-1$
		prefs.put(IMobilePreferenceConstants.IOS_DISPLAY, displayType.toString());
		
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			IdeLog.logError(MobilePlugin.getDefault(), "Failed to save the default display for iOS", e); //$NON-NLS-1$
		}
	}

}
