package com.solroro.titanium.core;

/**
 * An iOS provisioning profile as the SDK tools report it.
 */
public class ProvisioningProfile
{
	/**
	 * The profile kinds; {@link #value()} is the key the Titanium CLI uses for each.
	 */
	public enum ProvisioningProfileType
	{
		ADHOC("adhoc"), ENTERPRISE("enterprise"), DEVELOPMENT("development"), DISTRIBUTION("distribution"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		private final String value;

		private ProvisioningProfileType(String value)
		{
			this.value = value;
		}

		public String value()
		{
			return value;
		}

		/**
		 * The type with this value (any case), or null.
		 */
		public static ProvisioningProfileType fromString(String value)
		{
			for (ProvisioningProfileType type : values())
			{
				if (type.value.equalsIgnoreCase(value))
				{
					return type;
				}
			}
			return null;
		}
	}

	private final String appid;
	private final String name;
	private final String uuid;
	private final String filepath;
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

	/**
	 * The name, as the signing pages' profile lists show it.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
