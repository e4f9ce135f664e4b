/*
 * Lists the target platforms, each with a localized label that toString returns, while valueOf
 * still matches the constant name.
 */
package com.solroro.titanium.publish;

public enum PlatformType
{

	iOS(Messages.PlatformType_iOSType),
	Android(Messages.PlatformType_androidType),
	Blackberry(Messages.PlatformType_blackberryType),
	MobileWeb(Messages.PlatformType_mobilewebType);

	private final String name;

	PlatformType(String label)
	{
		name = label;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
