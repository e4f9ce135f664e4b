// Stand-in for the base IDE's npm package manager (com.aptana.js.core.node), with the members the product calls.
package com.aptana.js.core.node;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface INodePackageManager
{
	/** Empties npm's download cache. */
	IStatus cleanNpmCache(IProgressMonitor monitor);

	/** The installed version of a global package, or null when it is not installed. */
	String getInstalledVersion(String packageName) throws CoreException;
}
