/*
 * Reports the Tizen preference page to the mobile platform UI contract by returning the shared
 * constant.
 */
package com.solroro.titanium.tizen.ui;

import com.solroro.titanium.ui.mobile.IMobilePlatformUI;

public class TizenMobilePlatformUI implements IMobilePlatformUI {

	public String getPreferencePageID() {
		return ITizenUIConstants.PREFERENCE_PAGE_ID;
	}

}
