package com.aptana.projects;

import java.util.Collection;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Placeholder, drop on merge: the com.aptana stand-in's new-project data, only as far as the SDK
 * commands handler interface needs it.
 */
public class ProjectData
{
	public String sdkVersion;
	public String directory;
	public String projectName;
	public String appId;
	public boolean isDefaultLocation;
	public Collection<String> selectedItems;

	public IPath getProjectLocation()
	{
		return Path.fromOSString(directory);
	}
}
