// Stand-in for the base IDE's project template: a zip of files unpacked into the new project.
package com.aptana.core.projects.templates;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProjectTemplate implements IProjectTemplate
{
	private final String path;
	private final TemplateType type;
	private final String name;
	private final String description;
	private final URL location;
	private final String id;
	private final int priority;
	private final List<String> tags;

	public ProjectTemplate(String path, TemplateType type, String name, boolean isReplacingParameters,
			String description, URL location, String id, int priority, List<String> tags)
	{
		this.path = path;
		this.type = type;
		this.name = name;
		this.description = description;
		this.location = location;
		this.id = id;
		this.priority = priority;
		this.tags = tags;
	}

	public String getId()
	{
		return id;
	}

	public String getDisplayName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public TemplateType getType()
	{
		return type;
	}

	public int getPriority()
	{
		return priority;
	}

	public List<String> getTags()
	{
		return tags;
	}

	public IPath[] getIndexFiles()
	{
		return new IPath[0];
	}

	/**
	 * This stub ignores promptToOverwrite and the constructor's isReplacingParameters, so it
	 * overwrites existing files without asking and copies entries byte for byte, while the base
	 * IDE's template can ask before overwriting and can fill in parameters.
	 */
	public IStatus apply(IProject project, boolean promptToOverwrite)
	{
		if (location == null)
		{
			return Status.OK_STATUS;
		}
		File root = project.getLocation().toFile();
		try (InputStream in = location.openStream(); ZipInputStream zip = new ZipInputStream(in))
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				File target = new File(root, entry.getName());
				if (!target.getCanonicalPath().startsWith(root.getCanonicalPath()))
				{
					continue;
				}
				if (entry.isDirectory())
				{
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target))
				{
					zip.transferTo(out);
				}
			}
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			return Status.OK_STATUS;
		}
		catch (Exception e)
		{
			return new Status(IStatus.ERROR, "com.aptana.stubs", "Could not apply template " + path, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
