// Stand-in for the base IDE's web server type: a server known by its name. A server the IDE runs itself
// (SimpleWebServer) is started and maps files to the URLs it serves them at; the others are not started here.
package com.aptana.webserver.core;

import com.aptana.core.IURIMapper;

import java.net.URI;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public interface IServer extends IURIMapper
{
	enum State
	{
		STOPPED, STARTING, STARTED
	}

	String getName();

	default State getState()
	{
		return State.STOPPED;
	}

	default IStatus start(String mode, IProgressMonitor monitor)
	{
		return new Status(IStatus.ERROR, "com.aptana.webserver.core", getName() + " is not started by the IDE"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	default URI resolve(IFileStore file)
	{
		return null;
	}

	/** The port the server listens on; -1 for a server with no port of its own. */
	default int getPort()
	{
		return -1;
	}
}
