package com.solroro.titanium.core.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import com.aptana.debug.core.IURIMapper;

/**
 * Maps the app's files to the project's: the project and the folders the app's files come from.
 */
public class TitaniumAppURIMapper implements IURIMapper
{
	private final IProject project;
	private final IPath[] roots;

	public TitaniumAppURIMapper(IProject project, IPath... roots)
	{
		this.project = project;
		this.roots = roots;
	}
}
