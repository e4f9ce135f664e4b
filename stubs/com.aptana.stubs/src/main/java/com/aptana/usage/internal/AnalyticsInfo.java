// Stand-in for the base IDE's analytics application record: the id under which an application's events are sent.
package com.aptana.usage.internal;

public class AnalyticsInfo
{
	private final String appGuid;

	public AnalyticsInfo(String appGuid)
	{
		this.appGuid = appGuid;
	}

	public String getAppGuid()
	{
		return appGuid;
	}
}
