// Stand-in for the base IDE's index manager and its participant registry: one in-memory index per
// project. The participants contributed to com.aptana.stubs.indexParticipants index each file of
// their content type when it is added or changed, and every such file once the workbench is up.
package com.aptana.index.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.ui.IStartup;

import com.aptana.core.logging.IdeLog;
import com.aptana.index.core.build.BuildContext;
import com.aptana.projects.ProjectsPlugin;

public class IndexManager implements IResourceChangeListener, IStartup
{
	public static final String EXTENSION_POINT = "com.aptana.stubs.indexParticipants"; //$NON-NLS-1$
	private static IndexManager instance;
	private final Map<IProject, Index> indexes = new HashMap<IProject, Index>();

	public static synchronized IndexManager getInstance()
	{
		if (instance == null)
		{
			instance = new IndexManager();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(instance, IResourceChangeEvent.POST_CHANGE);
			try
			{
				ResourcesPlugin.getWorkspace().getRoot().accept(resource -> {
					instance.indexFile(resource);
					return true;
				});
			}
			catch (CoreException e)
			{
				IdeLog.logError(ProjectsPlugin.getDefault(), e);
			}
		}
		return instance;
	}

	/** Started with the workbench, so the files are indexed from the start. */
	public void earlyStartup()
	{
		getInstance();
	}

	public synchronized Index getIndex(IProject project)
	{
		return indexes.computeIfAbsent(project, p -> new Index());
	}

	public void resourceChanged(IResourceChangeEvent event)
	{
		try
		{
			event.getDelta().accept(delta -> {
				if (delta.getKind() == IResourceDelta.REMOVED && delta.getResource().getType() == IResource.FILE)
				{
					getIndex(delta.getResource().getProject()).remove(delta.getResource().getLocationURI());
				}
				else if (delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.CONTENT) != 0)
				{
					indexFile(delta.getResource());
				}
				return true;
			});
		}
		catch (CoreException e)
		{
			IdeLog.logError(ProjectsPlugin.getDefault(), e);
		}
	}

	/** Runs the participants bound to the file's content types; other resources are left alone. */
	private void indexFile(IResource resource)
	{
		if (resource.getType() != IResource.FILE || !resource.isAccessible())
		{
			return;
		}
		Index index = getIndex(resource.getProject());
		index.remove(resource.getLocationURI());
		for (IContentType type : Platform.getContentTypeManager().findContentTypesFor(resource.getName()))
		{
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(EXTENSION_POINT))
			{
				if (type.getId().equals(element.getAttribute("contentType"))) //$NON-NLS-1$
				{
					try
					{
						((AbstractFileIndexingParticipant) element.createExecutableExtension("class")) //$NON-NLS-1$
								.index(new BuildContext((IFile) resource), index, null);
					}
					catch (CoreException e)
					{
						IdeLog.logError(ProjectsPlugin.getDefault(), e);
					}
				}
			}
		}
	}
}
