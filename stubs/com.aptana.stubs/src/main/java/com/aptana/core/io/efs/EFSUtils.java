// Stand-in for the base IDE's file-system helpers: the member this product calls.
package com.aptana.core.io.efs;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;

public class EFSUtils
{
	public static IFileStore fromLocalFile(File file)
	{
		return EFS.getLocalFileSystem().fromLocalFile(file);
	}
}
