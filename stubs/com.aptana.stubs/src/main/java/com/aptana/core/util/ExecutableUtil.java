// Stand-in for the base IDE's executable finder: looks in the given folders, then on PATH.
package com.aptana.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ExecutableUtil
{
	/**
	 * The first executable file of this name in the given folders or on PATH, or null. With
	 * appendExtension set, ".exe" is tried too on Windows.
	 */
	public static IPath find(String name, boolean appendExtension, List<IPath> searchLocations)
	{
		List<IPath> folders = new ArrayList<IPath>();
		if (searchLocations != null)
		{
			folders.addAll(searchLocations);
		}
		String pathVar = System.getenv("PATH"); //$NON-NLS-1$
		if (pathVar != null)
		{
			for (String dir : pathVar.split(File.pathSeparator))
			{
				folders.add(Path.fromOSString(dir));
			}
		}
		for (IPath folder : folders)
		{
			File file = folder.append(name).toFile();
			if (appendExtension && PlatformUtil.isWindows())
			{
				file = folder.append(name + ".exe").toFile(); //$NON-NLS-1$
			}
			if (file.isFile() && file.canExecute())
			{
				return Path.fromOSString(file.getAbsolutePath());
			}
		}
		return null;
	}
}
