// Stand-in for the base IDE's project change event, handed to project listeners.
package com.aptana.projects.listeners;

import org.eclipse.core.resources.IProject;

public interface IStudioProjectChangeEvent
{
	IProject getProject();
}
