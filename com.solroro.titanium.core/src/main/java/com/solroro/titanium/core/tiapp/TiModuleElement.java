/*
 * Value object for one tiapp.xml module entry. The id, platform and deploy type are fixed, while
 * the version and the hidden flag can change after construction.
 */
package com.solroro.titanium.core.tiapp;

import java.util.Objects;

import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler.DeployType;

/**
 * A <code>&lt;module platform="" version="" deploy-type=""&gt;id&lt;/module&gt;</code> of tiapp.xml. A null version
 * means the latest one; a null platform means every platform.
 */
public class TiModuleElement
{
	private final String id;
	private String version;
	private final String platform;
	private final DeployType deployType;
	private boolean hidden;

	public TiModuleElement(String id, String version, String platform)
	{
		this(id, version, platform, null);
	}

	public TiModuleElement(String id, String version, String platform, DeployType deployType)
	{
		this.id = id;
		this.version = version;
		this.platform = platform;
		this.deployType = deployType;
	}

	public String getID()
	{
		return id;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getPlatform()
	{
		return platform;
	}

	public DeployType getDeployType()
	{
		return deployType;
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void setHidden(boolean hidden)
	{
		this.hidden = hidden;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TiModuleElement))
		{
			return false;
		}
		TiModuleElement other = (TiModuleElement) obj;
		// Equality and the hash use the id, version, platform and deploy type but not the hidden
		// flag. Since setVersion changes both, an element held in a hash set or map must not be
		// re-versioned there, or lookups will no longer find it.
		return Objects.equals(id, other.id) && Objects.equals(version, other.version)
				&& Objects.equals(platform, other.platform) && deployType == other.deployType;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(id, version, platform, deployType);
	}

	@Override
	public String toString()
	{
		// A null version or platform prints as "null", and the deploy type is left out.
		return id + ' ' + version + ' ' + platform;
	}
}
