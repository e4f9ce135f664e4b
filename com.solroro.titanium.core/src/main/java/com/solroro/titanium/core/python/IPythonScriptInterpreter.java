package com.solroro.titanium.core.python;

import org.eclipse.core.runtime.IPath;

/**
 * The Python interpreter that runs the SDK's legacy scripts.
 */
public interface IPythonScriptInterpreter
{
	/**
	 * The interpreter's path, or null when none is found.
	 */
	IPath getPythonPath();
}
