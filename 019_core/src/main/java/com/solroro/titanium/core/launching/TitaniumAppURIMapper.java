package com.solroro.titanium.core.launching;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import com.aptana.debug.core.IURIMapper;

// Placeholder for the core type being written elsewhere; drop on merge.
public class TitaniumAppURIMapper implements IURIMapper
{
	public TitaniumAppURIMapper(IProject project, IPath... roots)
	{
	}
}
