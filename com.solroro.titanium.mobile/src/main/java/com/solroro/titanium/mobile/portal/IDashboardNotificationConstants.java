package com.solroro.titanium.mobile.portal;

/**
 * Event ids for dashboard notifications about mobile and Titanium SDKs.
 */
public interface IDashboardNotificationConstants
{
	/**
	 * Event id for mobile sdk notifications.
	 */
	public static final String EVENT_ID_MOBILE_SDK = "mobileSDK"; //$NON-NLS-1$
	
	/**
	 * Event id for Titanium sdk notifications.
	 */
	public static final String EVENT_ID_TITANIUM_SDK = "titaniumSDK"; //$NON-NLS-1$
}
