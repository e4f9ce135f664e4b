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

	/** Reads the stream as UTF-8 and closes it; null when it cannot be read. */
	public static String read(InputStream stream)
	{
		try (InputStream in = stream)
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/** Reads the stream in the charset and closes it; null when it can't be read. */
	public static String read(InputStream stream, String charset)
	{
		try (InputStream in = stream)
		{
			return new String(in.readAllBytes(), charset);
		}
		catch (IOException e)
		{
			return null;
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

	/** Whether the file is a folder that this process may write in. */
	public static boolean isWritableDirectory(File file)
	{
		return file.isDirectory() && file.canWrite();
	}

	/** Whether files could be written at the path: it is a writable folder, or its nearest existing parent is. */
	public static boolean isWritablePath(org.eclipse.core.runtime.IPath path)
	{
		File file = path.toFile();
		while (file != null && !file.exists())
		{
			file = file.getParentFile();
		}
		return !path.isEmpty() && path.isAbsolute() && file != null && isWritableDirectory(file);
	}
}
