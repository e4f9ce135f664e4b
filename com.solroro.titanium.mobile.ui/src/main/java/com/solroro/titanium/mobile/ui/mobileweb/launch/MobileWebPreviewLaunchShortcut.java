/*
 * Fills in the defaults for a Mobile Web preview launch configuration. It applies the shared
 * browser defaults, then forces the local (non-global) browser choice with an external browser.
 * When preferences name a Mobile Web browser, it looks that name up in the known browsers and
 * stores the match's location as the executable. Last, it stores the preview server's name from
 * preferences, or null when no server is set.
 */
package com.solroro.titanium.mobile.ui.mobileweb.launch;

import com.solroro.titanium.mobile.preferences.MobilePreferenceUtil;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.core.util.IBrowserUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.ui.BrowserManager;
import com.aptana.webserver.core.IServer;

import java.util.List;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MobileWebPreviewLaunchShortcut extends AbstractTitaniumLaunchShortcut
{

	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobile.ui.mobileweb.preview.launchConfigurationType"; //$NON-NLS-1$
	}

	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy workingCopy)
	{
		JSLaunchConfigurationHelper.setBrowserDefaults(workingCopy, null);

		// Always use the local browser choice.
		boolean useGlobal = false;
		workingCopy.setAttribute("browser_use_global", useGlobal); //$NON-NLS-1$

		BrowserManager.getInstance().verifyBrowserConfigurations();
		if (!useGlobal)
		{
			// use an external browser
			workingCopy.setAttribute("browser_use_external", true); //$NON-NLS-1$

			String browserName = MobilePreferenceUtil.getMobileWebBrowserName();
			if (!StringUtil.isEmpty(browserName))
			{
				List<IBrowserUtil.BrowserInfo> webBrowsers = BrowserManager.getInstance().getWebBrowsers();
				for (IBrowserUtil.BrowserInfo brInfo : webBrowsers)
				{
					// The name must match exactly; if no browser matches, or the preference is
					// empty, this method writes no executable attribute.
					if (browserName.equals(brInfo.getName()))
					{
						workingCopy.setAttribute("browser_executable", brInfo.getLocation()); //$NON-NLS-1$
						break;
					}
				}
			}
		}

		IServer mobilePreviewServer = MobilePreferenceUtil.getMobileWebPreviewServer();
		// A null server leaves the attribute null rather than skipping it, so the configuration
		// always holds this key.
		workingCopy.setAttribute("mobileweb.previewServer", //$NON-NLS-1$
				mobilePreviewServer == null ? null : mobilePreviewServer.getName());

	}

}
