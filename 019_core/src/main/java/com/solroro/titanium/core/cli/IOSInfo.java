package com.solroro.titanium.core.cli;

import java.util.Map;

// Placeholder for the core type being written elsewhere; drop on merge.
public class IOSInfo
{
	public IOSInfo(Map<String, Object> info)
	{
	}

	public boolean hasITunes()
	{
		return false;
	}
}
