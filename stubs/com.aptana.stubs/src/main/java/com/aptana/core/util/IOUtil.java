// Stand-in for the base IDE's stream helpers: the members this product calls.
package com.aptana.core.util;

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
}
