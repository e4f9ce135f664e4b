// Stand-in for the base IDE's node package manager: npm on the PATH, the folder of its global commands, and
// whether a package's command is installed.
package com.aptana.js.core.node;

import com.aptana.core.util.ExecutableUtil;
import com.aptana.core.util.ProcessUtil;

import java.util.Collections;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class INodePackageManager
{
	/** npm, or null when node.js is not installed. */
	public IPath findNPM()
	{
		return ExecutableUtil.find("npm", true, null); //$NON-NLS-1$
	}

	/** The folder of the commands of globally installed packages (npm's global prefix + bin). */
	public IPath getBinariesPath() throws CoreException
	{
		IPath npm = findNPM();
		String prefix = npm == null ? null : ProcessUtil.outputForCommand(npm.toOSString(), null, "prefix", "-g"); //$NON-NLS-1$ //$NON-NLS-2$
		if (prefix == null)
		{
			throw new CoreException(new Status(IStatus.ERROR, "com.aptana.js.core", "npm is not installed")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return Path.fromOSString(prefix.trim()).append("bin"); //$NON-NLS-1$
	}

	/** Whether the package's command is found in npm's global commands or on the PATH. */
	public boolean isInstalled(String packageName) throws CoreException
	{
		return ExecutableUtil.find(packageName, true, Collections.singletonList(getBinariesPath())) != null;
	}

	/** Empties npm's download cache. */
	public IStatus cleanNpmCache(IProgressMonitor monitor)
	{
		try
		{
			return ProcessUtil.processResult(ProcessUtil.run("npm", null, "cache", "clean", "--force")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		catch (java.io.IOException e)
		{
			return new Status(IStatus.ERROR, "com.aptana.stubs", e.getMessage(), e); //$NON-NLS-1$
		}
	}

	/** The installed version of a global package, or null when it is not installed. */
	public String getInstalledVersion(String packageName) throws CoreException
	{
		// {"dependencies": {"<name>": {"version": "x.y.z"}}}
		Object tree = JSONValue.parse(String.valueOf(ProcessUtil.outputForCommand("npm", null, "ls", "-g", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"--depth=0", "--json", packageName))); //$NON-NLS-1$ //$NON-NLS-2$
		Object dependencies = tree instanceof JSONObject ? ((JSONObject) tree).get("dependencies") : null; //$NON-NLS-1$
		Object info = dependencies instanceof JSONObject ? ((JSONObject) dependencies).get(packageName) : null;
		return info instanceof JSONObject ? (String) ((JSONObject) info).get("version") : null; //$NON-NLS-1$
	}
}
