// Stand-in for the base IDE's unified builder (com.aptana.ide.core.unifiedBuilder): on each build it
// checks the project's added and changed files, and marks a file whose bytes are not UTF-8 with a
// warning whose "id" attribute is 1024 (the encoding check); a file that reads as UTF-8 loses it.
package com.aptana.core.build;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class UnifiedBuilder extends IncrementalProjectBuilder
{
	public static final int ENCODING_PROBLEM_ID = 1024;

	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException
	{
		IResourceDelta delta = getDelta(getProject());
		if (kind == FULL_BUILD || delta == null)
		{
			getProject().accept(resource -> {
				check(resource);
				return true;
			});
		}
		else
		{
			delta.accept(d -> {
				if (d.getKind() != IResourceDelta.REMOVED)
				{
					check(d.getResource());
				}
				return true;
			});
		}
		return null;
	}

	private void check(IResource resource) throws CoreException
	{
		if (resource.getType() != IResource.FILE || resource.isDerived() || resource.isTeamPrivateMember())
		{
			return;
		}
		IFile file = (IFile) resource;
		file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
		try (InputStream in = file.getContents(true))
		{
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(in.readAllBytes()));
		}
		catch (CharacterCodingException e)
		{
			IMarker marker = file.createMarker(IMarker.PROBLEM);
			marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
			marker.setAttribute(IMarker.MESSAGE, "File is not UTF-8 encoded"); //$NON-NLS-1$
			marker.setAttribute("id", ENCODING_PROBLEM_ID); //$NON-NLS-1$
		}
		catch (java.io.IOException e)
		{
			// unreadable files are left unmarked
		}
	}
}
