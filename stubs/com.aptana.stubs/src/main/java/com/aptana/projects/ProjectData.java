// Stand-in for the base IDE's new-project data: what the creation page hands to the wizard.
package com.aptana.projects;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProjectData
{
	public IProject project;
	public String projectName;
	/** The project folder on disk. */
	public String directory;
	public boolean isDefaultLocation;
	public String appId;
	public String appGUID;
	public String appURL;
	public String sdkVersion;
	/** The chosen items, such as the deployment targets. */
	public List<String> selectedItems = new ArrayList<String>();

	public IPath getProjectLocation()
	{
		return Path.fromOSString(directory);
	}
}
