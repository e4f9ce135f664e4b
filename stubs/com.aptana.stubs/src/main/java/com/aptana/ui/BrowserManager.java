// Stand-in for the base IDE's browser registry: the workbench's external web browsers (Window >
// Preferences > General > Web Browser), to which the known browsers found on this machine's PATH
// are added.
package com.aptana.ui;

import com.aptana.core.util.IBrowserUtil.BrowserInfo;
import com.aptana.core.util.ProcessUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.IBrowserDescriptorWorkingCopy;

@SuppressWarnings("restriction")
public class BrowserManager implements IBrowserProvider
{
	private static final String[] KNOWN = { "chromium", "google-chrome", "firefox" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	private static final BrowserManager INSTANCE = new BrowserManager();

	public static BrowserManager getInstance()
	{
		return INSTANCE;
	}

	/** The workbench's external web browsers. */
	public List<BrowserInfo> getWebBrowsers()
	{
		List<BrowserInfo> browsers = new ArrayList<BrowserInfo>();
		for (IBrowserDescriptor browser : org.eclipse.ui.internal.browser.BrowserManager.getInstance().getWebBrowsers())
		{
			browsers.add(new BrowserInfo(browser.getName(), browser.getLocation()));
		}
		return browsers;
	}

	/** What the browser's program answers to --version; null when it has no program or does not answer. */
	public String getBrowserVersion(BrowserInfo browser)
	{
		String version = browser.getLocation() == null ? null
				: ProcessUtil.outputForCommand(browser.getLocation(), null, "--version"); //$NON-NLS-1$
		return version == null ? null : version.trim();
	}

	/** Looks the known browsers up again on the PATH. */
	public void verifyBrowserConfigurations()
	{
		searchMoreBrowsers();
	}

	/** Adds the known browsers on the PATH that the workbench does not have yet; returns those. */
	public synchronized List<BrowserInfo> searchMoreBrowsers()
	{
		List<String> locations = new ArrayList<String>();
		for (BrowserInfo browser : getWebBrowsers())
		{
			locations.add(browser.getLocation());
		}
		List<BrowserInfo> added = new ArrayList<BrowserInfo>();
		for (String name : KNOWN)
		{
			for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				File file = new File(dir, name);
				if (file.canExecute())
				{
					if (!locations.contains(file.getAbsolutePath()))
					{
						IBrowserDescriptorWorkingCopy browser = org.eclipse.ui.internal.browser.BrowserManager
								.getInstance().createExternalWebBrowser();
						browser.setName(name);
						browser.setLocation(file.getAbsolutePath());
						browser.save();
						added.add(new BrowserInfo(name, file.getAbsolutePath()));
					}
					break;
				}
			}
		}
		return added;
	}
}
