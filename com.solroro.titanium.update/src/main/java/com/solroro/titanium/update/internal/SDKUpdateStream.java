package com.solroro.titanium.update.internal;

/**
 * A named Titanium SDK release list; streams with a lower priority are listed first.
 */
public class SDKUpdateStream
{
	private final String name;
	private final String url;
	private final int priority;

	public SDKUpdateStream(String name, String url, int priority)
	{
		this.name = name;
		this.url = url;
		this.priority = priority;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

	public int getPriority()
	{
		return priority;
	}
}
