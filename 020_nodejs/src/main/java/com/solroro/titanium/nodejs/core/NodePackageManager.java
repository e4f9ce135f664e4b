package com.solroro.titanium.nodejs.core;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.osgi.framework.Version;

import com.aptana.core.ShellExecutable;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.ProcessUtil;

/**
 * Asks npm, found on the PATH, for the globally installed packages ("npm ls -g --json").
 */
class NodePackageManager implements INodePackageManager
{
	public Version getInstalledVersion(String packageName) throws CoreException
	{
		try
		{
			// npm exits with 1 when the package is missing, and still prints its JSON
			String out = IOUtil.read(ProcessUtil.run("npm", null, ShellExecutable.getEnvironment(), //$NON-NLS-1$
					"ls", "-g", "--json", "--depth=0", packageName).getInputStream()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Object json = out == null ? null : new JSONParser().parse(out);
			JSONObject dependencies = json instanceof JSONObject ? (JSONObject) ((JSONObject) json).get("dependencies") //$NON-NLS-1$
					: null;
			JSONObject installed = dependencies == null ? null : (JSONObject) dependencies.get(packageName);
			return installed == null ? null : Version.parseVersion((String) installed.get("version")); //$NON-NLS-1$
		}
		catch (IOException | ParseException | IllegalArgumentException e)
		{
			throw new CoreException(new Status(IStatus.ERROR, NodeJSCorePlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
