// Stand-in for the base IDE's Eclipse helpers: the members this product calls.
package com.aptana.core.util;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;

public class EclipseUtil
{
	public static IScopeContext defaultScope()
	{
		return DefaultScope.INSTANCE;
	}
}
