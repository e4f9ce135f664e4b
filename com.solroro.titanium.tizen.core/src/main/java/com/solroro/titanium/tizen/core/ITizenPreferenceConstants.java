package com.solroro.titanium.tizen.core;

/**
 * The interface where it stores the static preference values.
 * 
 */
@SuppressWarnings("nls")
public interface ITizenPreferenceConstants {

	/**
	 * Below static values are used to access the secured preferences for the
	 * Tizen.
	 */
	/**
	 * The secure preferences node for the Tizen.
	 */
	public static final String TIZEN_SECURE_PREF_NODE = "com/solroro/titanium/tizen";
	/**
	 * Key inside the TIZEN_SECURE_PREF_NODE secure storage node, read through secure preferences
	 * rather than the plain preference service.
	 */
	public static final String TIZEN_KEYSTORE_PASSWORD = "TIZEN_KEYSTORE_PASSWORD";

	/**
	 * Below static values are used to access the non-secured preferences for
	 * the Tizen.
	 */
	public static final String PREFERENCES_TIZEN_SDK_PATH = "TIZEN_SDK_PATH";
	/**
	 * Plain preference keys read from instance scope, then default scope; an unset key yields an
	 * empty string.
	 */
	public static final String TIZEN_KEYSTORE_PATH = "TIZEN_KEYSTORE_PATH";
	public static final String TIZEN_CERTIFICATE_PATH = "TIZEN_CERTIFICATE_PATH";
}
