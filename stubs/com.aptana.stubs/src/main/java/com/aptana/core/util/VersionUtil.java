// Stand-in for the base IDE's version helpers: compares dotted version strings.
package com.aptana.core.util;

import org.osgi.framework.Version;

public class VersionUtil
{
	/** Negative, zero or positive as left is older than, equal to or newer than right. */
	public static int compareVersions(String left, String right)
	{
		String[] l = left.split("[.\\-]"); //$NON-NLS-1$
		String[] r = right.split("[.\\-]"); //$NON-NLS-1$
		for (int i = 0; i < Math.max(l.length, r.length); i++)
		{
			String a = i < l.length ? l[i] : "0"; //$NON-NLS-1$
			String b = i < r.length ? r[i] : "0"; //$NON-NLS-1$
			int cmp;
			try
			{
				cmp = Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
			}
			catch (NumberFormatException e)
			{
				cmp = a.compareTo(b);
			}
			if (cmp != 0)
			{
				return cmp;
			}
		}
		return 0;
	}

	/** The first three numeric parts as an OSGi version, or null when it does not parse. */
	public static Version parseVersion(String text)
	{
		try
		{
			String[] parts = text.split("\\.", 4); //$NON-NLS-1$
			return new Version(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
					parts.length > 2 ? Integer.parseInt(parts[2].replaceAll("\\D.*", "")) : 0); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/** True when the version is the required one or newer. */
	public static boolean isCompatibleVersions(String version, String required)
	{
		return compareVersions(version, required) >= 0;
	}

	/** True when each required version has an installed one that is compatible with it (none required: true). */
	public static boolean isCompatibleVersions(String[] installed, String[] required)
	{
		for (String version : required == null ? new String[0] : required)
		{
			if (installed == null || java.util.Arrays.stream(installed).noneMatch(v -> isCompatibleVersions(v, version)))
			{
				return false;
			}
		}
		return true;
	}

	/** Like {@link #compareVersions(String, String)}; without qualifiers, only the leading numbers count. */
	public static int compareVersions(String left, String right, boolean withQualifiers)
	{
		return withQualifiers ? compareVersions(left, right) : compareVersions(left.replaceAll("[^0-9.].*", ""), //$NON-NLS-1$ //$NON-NLS-2$
				right.replaceAll("[^0-9.].*", "")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
