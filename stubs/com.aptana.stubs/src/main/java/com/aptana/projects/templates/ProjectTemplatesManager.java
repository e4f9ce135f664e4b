// Stand-in for the base IDE's project templates registry: templates that plug-ins add, by type.
package com.aptana.projects.templates;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.projects.templates.TemplateType;

public class ProjectTemplatesManager
{
	public static final String TAG_OTHERS = "Others"; //$NON-NLS-1$

	private final List<IProjectTemplate> templates = new ArrayList<IProjectTemplate>();
	private final Map<String, ImageDescriptor> tagImages = new HashMap<String, ImageDescriptor>();

	private final List<Runnable> listeners = new ArrayList<Runnable>();

	public synchronized void addTemplate(IProjectTemplate template)
	{
		templates.add(template);
		for (Runnable listener : listeners)
		{
			listener.run();
		}
	}

	/** Told of each template added later, such as those a plug-in's start job adds. */
	public synchronized void addListener(Runnable listener)
	{
		listeners.add(listener);
	}

	public synchronized void removeListener(Runnable listener)
	{
		listeners.remove(listener);
	}

	public synchronized void putImageForTag(String tag, ImageDescriptor image)
	{
		tagImages.put(tag, image);
	}

	public synchronized ImageDescriptor getImageForTag(String tag)
	{
		return tagImages.get(tag);
	}

	/** The templates of a type, by priority (lowest first). */
	public synchronized List<IProjectTemplate> getTemplatesForType(TemplateType type)
	{
		List<IProjectTemplate> result = new ArrayList<IProjectTemplate>();
		for (IProjectTemplate template : templates)
		{
			if (template.getType() == type)
			{
				result.add(template);
			}
		}
		result.sort(Comparator.comparingInt(IProjectTemplate::getPriority));
		return result;
	}
}
