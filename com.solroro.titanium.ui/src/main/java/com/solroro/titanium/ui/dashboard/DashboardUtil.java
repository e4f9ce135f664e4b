package com.solroro.titanium.ui.dashboard;

import java.net.URL;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import com.aptana.core.logging.IdeLog;
import com.solroro.titanium.ui.TitaniumUIPlugin;

/**
 * Opens the dashboard, the page at the address the system property titanium.dashboardUrl names, in
 * a workbench browser.
 */
public class DashboardUtil
{
	/**
	 * Opens the dashboard at its start page; when it can't be opened, that is logged.
	 */
	public static void openDashboard(boolean activate)
	{
		try
		{
			openDashboardWithSuffix(activate, ""); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			IdeLog.logError(TitaniumUIPlugin.getDefault(), e);
		}
	}

	/**
	 * Opens the dashboard at the given view (a suffix such as "#!/configure/android") in a browser
	 * editor, which the workbench brings to the front.
	 */
	public static void openDashboardWithSuffix(boolean activate, String suffix) throws Exception
	{
		String url = System.getProperty("titanium.dashboardUrl"); //$NON-NLS-1$
		if (url == null)
		{
			throw new IllegalStateException("No dashboard address (titanium.dashboardUrl) is set"); //$NON-NLS-1$
		}
		PlatformUI.getWorkbench().getBrowserSupport()
				.createBrowser(IWorkbenchBrowserSupport.AS_EDITOR, "com.solroro.titanium.dashboard", null, null).openURL(new URL(url + suffix)); //$NON-NLS-1$
	}
}
