// Stand-in for the base IDE's string helpers: the members this product calls.
package com.aptana.core.util;

import java.util.Collection;
import java.util.Comparator;
import java.util.regex.Pattern;

public class StringUtil
{
	public static final String EMPTY = ""; //$NON-NLS-1$

	/** Splits text into its lines. */
	public static final Pattern LINE_SPLITTER = Pattern.compile("\r?\n|\r"); //$NON-NLS-1$

	/** The non-empty, trimmed pieces of text between the delimiters. */
	public static java.util.List<String> tokenize(String text, String delimiter)
	{
		java.util.List<String> tokens = new java.util.ArrayList<String>();
		for (String token : text.split(Pattern.quote(delimiter)))
		{
			if (token.trim().length() > 0)
			{
				tokens.add(token.trim());
			}
		}
		return tokens;
	}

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

	/** Compares ignoring case; null comes first. */
	public static int compareCaseInsensitive(String a, String b)
	{
		return Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(a, b);
	}

	/** The texts one after the other. */
	public static String concat(String... texts)
	{
		return String.join(EMPTY, texts);
	}

	/** The items joined with the delimiter between them. */
	public static String join(String delimiter, String... items)
	{
		return String.join(delimiter, items);
	}

	/** The items joined with the delimiter between them. */
	public static String join(String delimiter, Collection<String> items)
	{
		return String.join(delimiter, items);
	}

	/** The items' texts joined with the delimiter between them. */
	public static String join(String delimiter, Object[] items)
	{
		StringBuilder text = new StringBuilder();
		for (Object item : items)
		{
			text.append(text.length() == 0 ? EMPTY : delimiter).append(item);
		}
		return text.toString();
	}

	/** Whether the text starts with the prefix; false when either is null. */
	public static boolean startsWith(String text, String prefix)
	{
		return text != null && prefix != null && text.startsWith(prefix);
	}

	/** The text, or "" for null. */
	public static String getStringValue(Object value)
	{
		return value == null ? EMPTY : value.toString();
	}
}
