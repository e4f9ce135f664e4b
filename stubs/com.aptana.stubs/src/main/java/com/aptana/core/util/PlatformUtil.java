// Stand-in for the base IDE's platform checks: the members this product calls.
package com.aptana.core.util;

import org.eclipse.core.runtime.Platform;

public class PlatformUtil
{
	public static boolean isMac()
	{
		return Platform.OS_MACOSX.equals(Platform.getOS());
	}

	/** The text with each %NAME% replaced by that environment variable's value. */
	public static String expandEnvironmentStrings(String text)
	{
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("%(\\w+)%").matcher(text); //$NON-NLS-1$
		StringBuffer result = new StringBuffer();
		while (matcher.find())
		{
			String value = System.getenv(matcher.group(1));
			matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement(value == null ? matcher.group() : value));
		}
		return matcher.appendTail(result).toString();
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
