// Stand-in for the base IDE's array helpers: the members this product calls.
package com.aptana.core.util;

public class ArrayUtil
{
	public static final String[] NO_STRINGS = new String[0];

	public static boolean isEmpty(Object[] array)
	{
		return array == null || array.length == 0;
	}

	public static int length(Object[] array)
	{
		return array == null ? 0 : array.length;
	}
}
