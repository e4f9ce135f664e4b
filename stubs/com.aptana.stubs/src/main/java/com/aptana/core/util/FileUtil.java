// Stand-in for the base IDE's file helpers: the members this product calls.
package com.aptana.core.util;

import java.io.File;

public class FileUtil
{
	/** Whether the path names an existing folder. */
	/** A fresh name made of the prefix, a random part and the extension. */
	public static String getRandomFileName(String prefix, String extension)
	{
		return prefix + Long.toHexString(Double.doubleToLongBits(Math.random())) + extension;
	}

	public static boolean isValidDirectory(String path)
	{
		return path != null && new File(path).isDirectory();
	}
}
