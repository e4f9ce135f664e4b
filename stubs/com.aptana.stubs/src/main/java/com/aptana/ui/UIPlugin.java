// Stand-in for the base IDE's UI plug-in: its shared icons (icons/add.gif, pencil.gif, delete.gif) lie in the
// stand-in bundle, whose activator it returns.
package com.aptana.ui;

import org.eclipse.core.runtime.Plugin;

import com.aptana.projects.ProjectsPlugin;

public class UIPlugin
{
	public static Plugin getDefault()
	{
		return ProjectsPlugin.getDefault();
	}
}
