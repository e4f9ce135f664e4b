/*
 * Looks for an executable Python interpreter by walking the PATH directories itself. It tries
 * every directory for "python" before any directory for "python3", and returns the first match as
 * an absolute path, or null.
 */
package com.solroro.titanium.core.python;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Finds "python", else "python3", on the PATH.
 */
public class PythonScriptInterpreter implements IPythonScriptInterpreter
{
	public IPath getPythonPath()
	{
		String path = System.getenv("PATH"); //$NON-NLS-1$
		for (String name : new String[] { "python", "python3" }) //$NON-NLS-1$ //$NON-NLS-2$
		{
			for (String dir : (path == null ? "" : path).split(File.pathSeparator)) //$NON-NLS-1$
			{
				File file = new File(dir, name);
				if (file.isFile() && file.canExecute())
				{
					return Path.fromOSString(file.getAbsolutePath());
				}
			}
		}
		return null;
	}
}
