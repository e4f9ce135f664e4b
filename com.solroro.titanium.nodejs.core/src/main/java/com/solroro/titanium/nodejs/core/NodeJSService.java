package com.solroro.titanium.nodejs.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

import com.aptana.core.util.ExecutableUtil;
import com.aptana.core.util.StringUtil;

/**
 * The Node.js service: the executable is the saved path (preference nodejs_path) or node on the PATH.
 * Node.js is installed by its own installer from nodejs.org, which the IDE does not run.
 */
class NodeJSService implements INodeJSService
{
	public IStatus install(char[] password, IProgressMonitor monitor)
	{
		return new Status(IStatus.ERROR, NodeJSCorePlugin.PLUGIN_ID,
				"Install Node.js with its installer from nodejs.org, then set its path."); //$NON-NLS-1$
	}

	public IPath getValidExecutable()
	{
		IPath path = getSavedPath();
		if (path == null)
		{
			path = find();
		}
		return path != null && acceptBinary(path).isOK() ? path : null;
	}

	public IPath getSavedPath()
	{
		String path = Platform.getPreferencesService().getString(NodeJSCorePlugin.PLUGIN_ID, "nodejs_path", null, //$NON-NLS-1$
				null);
		return StringUtil.isEmpty(path) ? null : Path.fromOSString(path);
	}

	public IPath find()
	{
		return ExecutableUtil.find("node", true, null); //$NON-NLS-1$
	}

	public IStatus acceptBinary(IPath path)
	{
		File file = path.toFile();
		if (!file.isFile())
		{
			return new Status(IStatus.ERROR, NodeJSCorePlugin.PLUGIN_ID, "No node executable at " + path.toOSString()); //$NON-NLS-1$
		}
		if (!file.canExecute())
		{
			return new Status(IStatus.ERROR, NodeJSCorePlugin.PLUGIN_ID, ERR_PERMISSION,
					"The node executable can't be run: " + path.toOSString(), null); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
