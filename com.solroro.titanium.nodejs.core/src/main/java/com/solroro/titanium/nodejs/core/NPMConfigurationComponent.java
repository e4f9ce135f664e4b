package com.solroro.titanium.nodejs.core;

/**
 * An npm package the IDE manages: its name, the name shown to the user and the version the IDE needs.
 */
public class NPMConfigurationComponent
{
	private final String packageName;
	private final String displayName;
	private final String version;

	public NPMConfigurationComponent(String packageName, String displayName, String version)
	{
		this.packageName = packageName;
		this.displayName = displayName;
		this.version = version;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getVersion()
	{
		return version;
	}
}
