// Stand-in for the base IDE's URI helpers: opens a file or folder with the desktop's program for it.
package com.aptana.core.util;

import java.io.File;
import java.net.URI;

import org.eclipse.swt.program.Program;

public class URIUtil
{
	public static boolean open(URI uri)
	{
		return Program.launch(uri.toString());
	}

	/** Opens the folder of the file (with select) or the file itself in the desktop's file manager. */
	public static boolean openInFinder(File file, boolean select)
	{
		return Program.launch((select && file.getParentFile() != null ? file.getParentFile() : file).getAbsolutePath());
	}
}
