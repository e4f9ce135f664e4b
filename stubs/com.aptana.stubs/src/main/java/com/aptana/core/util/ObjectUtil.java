// Stand-in for the base IDE's object helpers: the members this product calls.
package com.aptana.core.util;

import java.util.Objects;

public class ObjectUtil
{
	public static boolean areEqual(Object a, Object b)
	{
		return Objects.equals(a, b);
	}

	public static boolean areNotEqual(Object a, Object b)
	{
		return !areEqual(a, b);
	}
}
