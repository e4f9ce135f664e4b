package com.solroro.titanium.ui.mobile;

/**
 * The UIs of the contributed mobile platforms, by platform id.
 */
public interface IMobilePlatformUIManager
{
	IMobilePlatformUI getContributorById(String platformId);
}
