// Stand-in for the base IDE's file helpers: the members this product calls.
package com.aptana.core.util;

import java.io.File;

public class FileUtil
{
	/** Whether the path names an existing folder. */
	public static boolean isValidDirectory(String path)
	{
		return path != null && new File(path).isDirectory();
	}
}
