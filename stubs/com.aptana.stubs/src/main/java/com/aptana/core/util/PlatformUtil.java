// Stand-in for the base IDE's platform checks: the members this product calls.
package com.aptana.core.util;

import org.eclipse.core.runtime.Platform;

public class PlatformUtil
{
	public static boolean isMac()
	{
		return Platform.OS_MACOSX.equals(Platform.getOS());
	}

	public static boolean isWindows()
	{
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	public static boolean isLinux()
	{
		return Platform.OS_LINUX.equals(Platform.getOS());
	}
}
