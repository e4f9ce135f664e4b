// Stand-in for the base IDE's core plug-in: the plug-in object its callers log against.
package com.aptana.core;

import org.eclipse.core.runtime.Plugin;

import com.aptana.projects.ProjectsPlugin;

public class CorePlugin
{
	/** The stand-in bundle's activator. */
	public static Plugin getDefault()
	{
		return ProjectsPlugin.getDefault();
	}
}
