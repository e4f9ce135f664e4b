package com.solroro.titanium.core;

/**
 * The tiapp.xml elements the model reads and writes, with their xpaths.
 */
public enum TiElementDefinition
{
	ID("/ti:app/id"), //$NON-NLS-1$
	NAME("/ti:app/name"), //$NON-NLS-1$
	VERSION("/ti:app/version"), //$NON-NLS-1$
	GUID("/ti:app/guid"), //$NON-NLS-1$
	URL("/ti:app/url"), //$NON-NLS-1$
	PUBLISHER("/ti:app/publisher"), //$NON-NLS-1$
	COPYRIGHT("/ti:app/copyright"), //$NON-NLS-1$
	ICON("/ti:app/icon"), //$NON-NLS-1$
	SDK_VERSION("/ti:app/sdk-version"), //$NON-NLS-1$
	DEPLOYMENT_TARGET("/ti:app/deployment-targets/target"), //$NON-NLS-1$
	PROPERTY("/ti:app/property"); //$NON-NLS-1$

	private final String xpath;

	private TiElementDefinition(String xpath)
	{
		this.xpath = xpath;
	}

	/**
	 * @return the xpath of the element
	 */
	public String getXPath()
	{
		return xpath;
	}
}
