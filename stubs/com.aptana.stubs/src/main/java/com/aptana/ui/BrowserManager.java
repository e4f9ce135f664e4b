// Stand-in for the base IDE's browser registry: the web browsers found on this machine's PATH.
package com.aptana.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BrowserManager
{
	private static final String[] KNOWN = { "chromium", "google-chrome", "firefox" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final BrowserManager INSTANCE = new BrowserManager();

	private final List<File> browsers = new ArrayList<File>();

	public static BrowserManager getInstance()
	{
		return INSTANCE;
	}

	/** Looks the known browsers up again on the PATH. */
	public synchronized void verifyBrowserConfigurations()
	{
		browsers.clear();
		for (String name : KNOWN)
		{
			for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				File file = new File(dir, name);
				if (file.canExecute())
				{
					browsers.add(file);
					break;
				}
			}
		}
	}
}
