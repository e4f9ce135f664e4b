// Stand-in for the base IDE's base of index participants: indexes one file into an index.
package com.aptana.index.core;

import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import com.aptana.index.core.build.BuildContext;

public abstract class AbstractFileIndexingParticipant
{
	public abstract void index(BuildContext context, Index index, IProgressMonitor monitor) throws CoreException;

	protected String getIndexingMessage(Index index, URI location)
	{
		return MessageFormat.format("Indexing {0}", location.getPath()); //$NON-NLS-1$
	}
}
