package com.solroro.titanium.core;

/**
 * What a new account will develop for; asked at sign-up.
 */
public enum DevPurpose
{
	PERSONAL("Personal projects"), //$NON-NLS-1$
	BUSINESS("Business"), //$NON-NLS-1$
	EDUCATION("Education"), //$NON-NLS-1$
	OTHER("Other"); //$NON-NLS-1$

	private final String text;

	private DevPurpose(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Maps a display text (or a constant name) back to its purpose; unknown text gives OTHER.
	 */
	public static DevPurpose fromName(String name)
	{
		for (DevPurpose purpose : values())
		{
			if (purpose.text.equals(name) || purpose.name().equals(name))
			{
				return purpose;
			}
		}
		return OTHER;
	}
}
