// Stand-in for the base IDE's project template type.
package com.aptana.core.projects.templates;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public interface IProjectTemplate
{
	String getId();

	String getDisplayName();

	String getDescription();

	TemplateType getType();

	int getPriority();

	List<String> getTags();

	/** Files to open once a project is made from the template. */
	IPath[] getIndexFiles();

	/** Writes the template's files into the project. */
	IStatus apply(IProject project, boolean promptToOverwrite);
}
