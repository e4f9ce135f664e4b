// Stand-in for the base IDE's stream helpers: the members this product calls.
package com.aptana.core.util;

import java.nio.file.StandardCopyOption;
import java.nio.file.Files;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class IOUtil
{
	/** Writes the text as UTF-8 and closes the stream. */
	public static void write(OutputStream stream, String text) throws IOException
	{
		try (OutputStream out = stream)
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Reads the stream as UTF-8 and closes it. */
	public static String read(InputStream stream) throws IOException
	{
		try (InputStream in = stream)
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void copyFile(File source, File destination) throws IOException
	{
		destination.getParentFile().mkdirs();
		Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies the folder's contents into the destination folder, recursively. */
	public static void copyDirectory(File source, File destination) throws IOException
	{
		destination.mkdirs();
		File[] children = source.listFiles();
		if (children == null)
		{
			throw new IOException("Not a folder: " + source); //$NON-NLS-1$
		}
		for (File child : children)
		{
			File target = new File(destination, child.getName());
			if (child.isDirectory())
			{
				copyDirectory(child, target);
			}
			else
			{
				copyFile(child, target);
			}
		}
	}

	/** Whether the folder exists and files can be written in it. */
	public static boolean isWritableDirectory(File folder)
	{
		return folder.isDirectory() && folder.canWrite();
	}
}
