// Stand-in for the base IDE's analytics application registry: the record of an application id, whose
// application guid is made from that id (the vendor's registered guids are not to be had).
package com.aptana.usage.internal;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AnalyticsInfoManager
{
	private static final AnalyticsInfoManager INSTANCE = new AnalyticsInfoManager();

	public static AnalyticsInfoManager getInstance()
	{
		return INSTANCE;
	}

	public AnalyticsInfo getInfo(String id)
	{
		return new AnalyticsInfo(UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString());
	}
}
