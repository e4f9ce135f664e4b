package com.solroro.titanium.core;

// Placeholder for the core type being written elsewhere; drop on merge.
public class ProvisioningProfile
{
	public enum ProvisioningProfileType
	{
		ADHOC("adhoc"), ENTERPRISE("enterprise"), DEVELOPMENT("development"), DISTRIBUTION("distribution"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String value;

		ProvisioningProfileType(String value)
		{
			this.value = value;
		}

		public String value()
		{
			return value;
		}

		public static ProvisioningProfileType fromString(String text)
		{
			for (ProvisioningProfileType type : values())
			{
				if (type.value.equalsIgnoreCase(text))
				{
					return type;
				}
			}
			return null;
		}
	}

	private final String appid, name, uuid, filepath;
	private final ProvisioningProfileType type;

	public ProvisioningProfile(String appid, String name, String uuid, String filepath, ProvisioningProfileType type)
	{
		this.appid = appid;
		this.name = name;
		this.uuid = uuid;
		this.filepath = filepath;
		this.type = type;
	}

	public String getAppid()
	{
		return appid;
	}

	public String getName()
	{
		return name;
	}

	public String getUUID()
	{
		return uuid;
	}

	public String getFilepath()
	{
		return filepath;
	}

	public ProvisioningProfileType getType()
	{
		return type;
	}
}
