// Stand-in for the base IDE's resource helpers: the members this product calls.
package com.aptana.core.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ResourceUtil
{
	public static boolean isAccessible(IProject project)
	{
		return project.isAccessible();
	}

	public static void addBuilder(IProject project, String builderId) throws CoreException
	{
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		for (ICommand command : commands)
		{
			if (command.getBuilderName().equals(builderId))
			{
				return;
			}
		}
		ICommand command = description.newCommand();
		command.setBuilderName(builderId);
		commands.add(command);
		description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
		project.setDescription(description, null);
	}

	public static void addNature(IProject project, String natureId) throws CoreException
	{
		IProjectDescription description = project.getDescription();
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(natureId))
		{
			natures.add(natureId);
			description.setNatureIds(natures.toArray(new String[natures.size()]));
			project.setDescription(description, null);
		}
	}

	/** Removes the builder once no nature is left to use it but the one being removed (called from its deconfigure). */
	public static void removeBuilderIfOrphaned(IProject project, String builderId) throws CoreException
	{
		if (project.getDescription().getNatureIds().length <= 1)
		{
			removeBuilder(project, builderId);
		}
	}

	public static void removeBuilder(IProject project, String builderId) throws CoreException
	{
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		if (commands.removeIf(command -> command.getBuilderName().equals(builderId)))
		{
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(description, null);
		}
	}

	/**
	 * A description of a project on an existing folder, named after it, with the natures and builders; its location
	 * is left unset when the folder is where the workspace would put the project anyway.
	 */
	public static IProjectDescription getProjectDescription(IPath location, String[] natures, String[] builders)
	{
		String name = location.lastSegment();
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(name);
		if (!ResourcesPlugin.getWorkspace().getRoot().getLocation().append(name).equals(location))
		{
			description.setLocation(location);
		}
		description.setNatureIds(natures);
		ICommand[] commands = new ICommand[builders.length];
		for (int i = 0; i < builders.length; i++)
		{
			commands[i] = description.newCommand();
			commands[i].setBuilderName(builders[i]);
		}
		description.setBuildSpec(commands);
		return description;
	}
}
