// Stand-in for the base IDE's analytics event: a name and its payload.
package com.aptana.usage;

import java.util.Map;

public class FeatureEvent
{
	private final String name;
	private final Map<String, String> payload;

	public FeatureEvent(String name, Map<String, String> payload)
	{
		this.name = name;
		this.payload = payload;
	}

	public String getName()
	{
		return name;
	}

	public Map<String, String> getPayload()
	{
		return payload;
	}
}
