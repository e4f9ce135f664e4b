package com.solroro.titanium.ui.mobile;

/**
 * The UI a contributed mobile platform brings: its preference page.
 */
public interface IMobilePlatformUI
{
	String getPreferencePageID();
}
