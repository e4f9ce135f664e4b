// Stand-in for the base IDE's EFS helpers: the file store of a workspace resource or of a local file.
package com.aptana.core.io.efs;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class EFSUtils
{
	public static IFileStore getFileStore(IResource resource) throws CoreException
	{
		return EFS.getStore(resource.getLocationURI());
	}

	public static IFileStore fromLocalFile(File file)
	{
		return EFS.getLocalFileSystem().fromLocalFile(file);
	}
}
