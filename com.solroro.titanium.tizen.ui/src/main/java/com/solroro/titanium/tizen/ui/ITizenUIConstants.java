/*
 * Holds the preference page ID shared by the Tizen platform UI and the packaging link.
 */
package com.solroro.titanium.tizen.ui;

public interface ITizenUIConstants {

	public final static String PREFERENCE_PAGE_ID = "com.solroro.titanium.tizen.preference.page"; //$NON-NLS-1$
}
