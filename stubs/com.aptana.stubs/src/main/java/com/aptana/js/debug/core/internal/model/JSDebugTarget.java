// Stand-in for the base IDE's JS debug target: checks that the debugger connection is open; no JS debugger protocol is spoken.
package com.aptana.js.debug.core.internal.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

import com.aptana.debug.core.IURIMapper;
import com.aptana.js.debug.core.model.IJSConnection;

public class JSDebugTarget
{
	public JSDebugTarget(ILaunch launch, String label, JSDebugProcess process, IURIMapper uriMapper,
			IJSConnection connection, boolean debugMode) throws CoreException
	{
		if (connection == null || connection.getSocket() == null || connection.getSocket().isClosed())
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.aptana.js.debug.core", //$NON-NLS-1$
					label + ": no debugger connection")); //$NON-NLS-1$
		}
	}
}
