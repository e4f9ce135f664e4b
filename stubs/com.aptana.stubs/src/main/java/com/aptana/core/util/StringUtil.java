// Stand-in for the base IDE's string helpers: the members this product calls.
package com.aptana.core.util;

public class StringUtil
{
	public static final String EMPTY = ""; //$NON-NLS-1$

	public static boolean isEmpty(String text)
	{
		return text == null || text.trim().length() == 0;
	}

	/** The text in double quotes. */
	public static String quote(String text)
	{
		return '"' + text + '"';
	}

	public static String makeFormLabel(String text)
	{
		return text + ':';
	}

	public static String ellipsify(String text)
	{
		return text + "..."; //$NON-NLS-1$
	}
}
