// Stand-in for the base IDE's project listener, contributed to com.aptana.stubs.projectListeners.
package com.aptana.projects.listeners;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IStudioProjectListener
{
	IStatus projectChanged(IStudioProjectChangeEvent event, IProgressMonitor monitor);
}
