// Stand-in for the base IDE's Java runtime facts: the members this product calls.
package com.aptana.core.util;

public class JVMInfo
{
	private static final JVMInfo INSTANCE = new JVMInfo();

	public static JVMInfo getInstance()
	{
		return INSTANCE;
	}

	/** True on a Java 6 runtime (version 1.6). */
	public boolean isJava6()
	{
		return System.getProperty("java.version", "").startsWith("1.6"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The update number of a 1.x runtime (1.6.0_45 gives 45); 0 for other versions. */
	public int getJavaUpdateVersion()
	{
		String version = System.getProperty("java.version", ""); //$NON-NLS-1$ //$NON-NLS-2$
		int underscore = version.indexOf('_');
		try
		{
			return underscore < 0 ? 0 : Integer.parseInt(version.substring(underscore + 1).replaceAll("\\D.*", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/** True on a 32-bit runtime. */
	public boolean is32bit()
	{
		return "32".equals(System.getProperty("sun.arch.data.model")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** True when the runtime is a JDK's: it has javac beside java. */
	public boolean isJDKInstalled()
	{
		return new java.io.File(System.getProperty("java.home"), "bin/javac").isFile(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isJavaHomeSet()
	{
		return !StringUtil.isEmpty(System.getenv("JAVA_HOME")); //$NON-NLS-1$
	}
}
