// Stand-in for the base IDE's JavaScript core plug-in: its npm package manager runs the real npm and its
// Node.js service looks for node on the PATH.
package com.aptana.js.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.aptana.core.util.ExecutableUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.js.core.node.INodeJSService;
import com.aptana.js.core.node.INodePackageManager;

public class JSCorePlugin
{
	private static final JSCorePlugin INSTANCE = new JSCorePlugin();

	public static JSCorePlugin getDefault()
	{
		return INSTANCE;
	}

	public INodePackageManager getNodePackageManager()
	{
		return new INodePackageManager()
		{
			public IStatus cleanNpmCache(IProgressMonitor monitor)
			{
				try
				{
					return ProcessUtil.processResult(ProcessUtil.run("npm", null, null, "cache", "clean", "--force")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				catch (java.io.IOException e)
				{
					return new org.eclipse.core.runtime.Status(IStatus.ERROR, "com.aptana.stubs", e.getMessage(), e); //$NON-NLS-1$
				}
			}

			public String getInstalledVersion(String packageName) throws CoreException
			{
				// {"dependencies": {"<name>": {"version": "x.y.z"}}}
				Object tree = JSONValue.parse(String.valueOf(ProcessUtil.outputForCommand("npm", null, "ls", "-g", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						"--depth=0", "--json", packageName))); //$NON-NLS-1$ //$NON-NLS-2$
				Object dependencies = tree instanceof JSONObject ? ((JSONObject) tree).get("dependencies") : null; //$NON-NLS-1$
				Object info = dependencies instanceof JSONObject ? ((JSONObject) dependencies).get(packageName) : null;
				return info instanceof JSONObject ? (String) ((JSONObject) info).get("version") : null; //$NON-NLS-1$
			}
		};
	}

	public INodeJSService getNodeJSService()
	{
		return new INodeJSService()
		{
			public boolean isInstalled()
			{
				return ExecutableUtil.find("node", true, null) != null; //$NON-NLS-1$
			}
		};
	}
}
