package com.solroro.titanium.mobileweb.core.preferences;

import com.solroro.titanium.mobileweb.core.MobileWebCorePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.webserver.core.IServer;
import com.aptana.webserver.core.WebServerCorePlugin;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The Mobile Web browser and preview server settings, in the instance scope of
 * com.solroro.titanium.mobileweb.core. The preview server is kept by its name.
 */
public class MobilePreferenceUtil
{
	private static final String BROWSER_USE_GLOBAL = "MOBILEWEB_BROWSER_USE_GLOBAL"; //$NON-NLS-1$
	private static final String BROWSER_NAME = "MOBILEWEB_BROWSER_NAME"; //$NON-NLS-1$
	private static final String PREVIEW_SERVER = "MOBILEWEB_PREVIEW_SERVER"; //$NON-NLS-1$

	/**
	 * True (the page's default) until set otherwise.
	 */
	public static boolean getMobileWebBrowserUseGlobal()
	{
		return Platform.getPreferencesService().getBoolean(MobileWebCorePlugin.PLUGIN_ID, BROWSER_USE_GLOBAL, true,
				null);
	}

	public static String getMobileWebBrowserName()
	{
		return Platform.getPreferencesService().getString(MobileWebCorePlugin.PLUGIN_ID, BROWSER_NAME, null, null);
	}

	/**
	 * The server of the stored name, or null when none is stored or no server has that name.
	 */
	public static IServer getMobileWebPreviewServer()
	{
		String name = Platform.getPreferencesService().getString(MobileWebCorePlugin.PLUGIN_ID, PREVIEW_SERVER, null,
				null);
		if (name == null)
		{
			return null;
		}
		return WebServerCorePlugin.getDefault().getServerManager().findServerByName(name);
	}

	public static void setMobileWebBrowserUseGlobal(boolean useGlobal)
	{
		IEclipsePreferences prefs = node();
		prefs.putBoolean(BROWSER_USE_GLOBAL, useGlobal);
		flush(prefs);
	}

	/**
	 * A null name removes the stored one.
	 */
	public static void setMobileWebBrowserName(String name)
	{
		IEclipsePreferences prefs = node();
		if (name == null)
		{
			prefs.remove(BROWSER_NAME);
		}
		else
		{
			prefs.put(BROWSER_NAME, name);
		}
		flush(prefs);
	}

	/**
	 * A null server removes the stored one.
	 */
	public static void setMobileWebPreviewServer(IServer server)
	{
		IEclipsePreferences prefs = node();
		if (server == null)
		{
			prefs.remove(PREVIEW_SERVER);
		}
		else
		{
			prefs.put(PREVIEW_SERVER, server.getName());
		}
		flush(prefs);
	}

	private static IEclipsePreferences node()
	{
		return EclipseUtil.instanceScope().getNode(MobileWebCorePlugin.PLUGIN_ID);
	}

	private static void flush(IEclipsePreferences prefs)
	{
		try
		{
			prefs.flush();
		}
		catch (BackingStoreException e)
		{
			IdeLog.logError(MobileWebCorePlugin.getDefault(), "Failed to save the Mobile Web settings", e); //$NON-NLS-1$
		}
	}
}
