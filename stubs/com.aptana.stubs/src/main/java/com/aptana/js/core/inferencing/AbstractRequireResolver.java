// Stand-in for the base IDE's require resolver base: a resolver contributed to
// com.aptana.stubs.requireResolvers turns the id of a require() call into the module's file.
package com.aptana.js.core.inferencing;

import java.io.File;
import java.io.FileReader;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public abstract class AbstractRequireResolver
{
	/** The module's file, or null if this resolver can't find it. */
	public abstract IPath resolve(String moduleId, IProject project, IPath currentDirectory, IPath indexRoot);

	/** Whether this resolver handles require() calls made from a file in currentDirectory. */
	public abstract boolean applies(IProject project, IPath currentDirectory, IPath indexRoot);

	/**
	 * A module folder's file, as node loads it: the "main" of its package.json, else its index.js; null if neither
	 * exists.
	 */
	protected IPath loadAsDirectory(IPath directory)
	{
		File packageJSON = directory.append("package.json").toFile(); //$NON-NLS-1$
		if (packageJSON.isFile())
		{
			try (FileReader reader = new FileReader(packageJSON))
			{
				Object main = ((JSONObject) new JSONParser().parse(reader)).get("main"); //$NON-NLS-1$
				if (main instanceof String)
				{
					IPath path = directory.append((String) main);
					if (path.toFile().isFile())
					{
						return path;
					}
					if (path.addFileExtension("js").toFile().isFile()) //$NON-NLS-1$
					{
						return path.addFileExtension("js"); //$NON-NLS-1$
					}
				}
			}
			catch (Exception e)
			{
				// an unreadable package.json is passed over
			}
		}
		IPath index = directory.append("index.js"); //$NON-NLS-1$
		return index.toFile().isFile() ? index : null;
	}
}
