/*
 * Holds the preference key under which the iOS display choice is stored.
 */
package com.solroro.titanium.mobile.preferences;

public interface IMobilePreferenceConstants {

	String IOS_DISPLAY = "iOSDisplay"; //$NON-NLS-1$
}
