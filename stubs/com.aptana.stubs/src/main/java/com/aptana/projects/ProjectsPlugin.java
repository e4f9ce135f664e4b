// Stand-in for the base IDE's projects plug-in: the activator of the stand-in bundle, holding the templates.
package com.aptana.projects;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import com.aptana.projects.templates.ProjectTemplatesManager;

public class ProjectsPlugin extends Plugin
{
	private static ProjectsPlugin plugin;
	private final ProjectTemplatesManager templatesManager = new ProjectTemplatesManager();

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	public static ProjectsPlugin getDefault()
	{
		return plugin;
	}

	public ProjectTemplatesManager getTemplatesManager()
	{
		return templatesManager;
	}
}
