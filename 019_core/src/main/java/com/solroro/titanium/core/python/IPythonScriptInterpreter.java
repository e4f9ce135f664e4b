package com.solroro.titanium.core.python;

import org.eclipse.core.runtime.IPath;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface IPythonScriptInterpreter
{
	IPath getPythonPath();
}
