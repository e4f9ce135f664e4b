// Stand-in for the base IDE's URI helpers: opens a file or folder with the desktop's program for it.
package com.aptana.core.util;

import java.net.URI;

import org.eclipse.swt.program.Program;

public class URIUtil
{
	public static boolean open(URI uri)
	{
		return Program.launch(uri.toString());
	}
}
