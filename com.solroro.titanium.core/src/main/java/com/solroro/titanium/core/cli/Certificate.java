package com.solroro.titanium.core.cli;

/**
 * An iOS signing certificate: its name and its kind ({@link #DEVELOPMENT} or {@link #DISTRIBUTION}).
 */
public class Certificate
{
	public static final String DEVELOPMENT = "Development"; //$NON-NLS-1$
	public static final String DISTRIBUTION = "Distribution"; //$NON-NLS-1$

	private final String name;
	private final String type;

	public Certificate(String name, String type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}
}
