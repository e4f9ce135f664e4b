// Stand-in for the base IDE's browser helper: opens a URL in the external browser.
package com.aptana.ui.util;

import java.net.URL;

import org.eclipse.ui.PlatformUI;

public class WorkbenchBrowserUtil
{
	public static void launchExternalBrowser(String url)
	{
		try
		{
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
		}
		catch (Exception e)
		{
			org.eclipse.swt.program.Program.launch(url);
		}
	}
}
