// Stand-in for the base IDE's browser support: the workbench's own browsers.
package com.aptana.browser.support;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

public class WorkbenchBrowserSupport
{
	public IWebBrowser createBrowser(int style, String browserId, String name, String tooltip)
		throws PartInitException
	{
		return PlatformUI.getWorkbench().getBrowserSupport().createBrowser(style, browserId, name, tooltip);
	}
}
