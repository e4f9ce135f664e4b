// Stand-in for the base IDE's build path entry: a display name and a location.
package com.aptana.buildpath.core;

import java.net.URI;

public class BuildPathEntry implements IBuildPathEntry
{
	private final String displayName;
	private final URI path;

	public BuildPathEntry(String displayName, URI path)
	{
		this.displayName = displayName;
		this.path = path;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public URI getPath()
	{
		return path;
	}

	@Override
	public String toString()
	{
		return displayName + " (" + path + ')'; //$NON-NLS-1$
	}
}
