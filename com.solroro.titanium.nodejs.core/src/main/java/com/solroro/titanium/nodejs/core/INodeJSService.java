package com.solroro.titanium.nodejs.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Finds the node executable and installs Node.js.
 */
public interface INodeJSService
{
	/**
	 * {@link #acceptBinary(IPath)}'s code when the executable exists but can't be run.
	 */
	int ERR_PERMISSION = 3;

	IStatus install(char[] password, IProgressMonitor monitor);

	/**
	 * The saved or found node executable if it can be run, else null.
	 */
	IPath getValidExecutable();

	/**
	 * The node executable the user set (preference nodejs_path), or null.
	 */
	IPath getSavedPath();

	/**
	 * A node executable on the PATH, or null.
	 */
	IPath find();

	IStatus acceptBinary(IPath path);
}
