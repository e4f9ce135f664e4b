/*
 * Fills in defaults for a new Mobile Web preview launch configuration. It applies the standard
 * JavaScript browser defaults, then forces an external browser whose executable comes from the
 * Mobile Web browser preference. It also records the preferred preview server by name. The type id
 * it returns is the same one MobileWebPreviewLaunchConfigurationTab reports, so both work on the
 * same configuration type.
 */
package com.solroro.titanium.mobileweb.ui.launch;

import com.solroro.titanium.mobileweb.core.preferences.MobilePreferenceUtil;
import com.solroro.titanium.ui.launching.AbstractTitaniumLaunchShortcut;
import com.aptana.core.util.IBrowserUtil.BrowserInfo;
import com.aptana.core.util.StringUtil;
import com.aptana.js.debug.core.JSLaunchConfigurationHelper;
import com.aptana.ui.BrowserManager;
import com.aptana.webserver.core.IServer;

import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class MobileWebPreviewLaunchShortcut extends AbstractTitaniumLaunchShortcut
{
	@Override
	protected String getLaunchConfigurationTypeId()
	{
		return "com.solroro.titanium.mobileweb.ui.preview.launchConfigurationType"; //$NON-NLS-1$
	}

	@Override
	protected void setLaunchConfigurationDefaults(ILaunchConfigurationWorkingCopy workingCopy)
	{
		// Determine if we're using global setting
		JSLaunchConfigurationHelper.setBrowserDefaults(workingCopy, null);
		// Fixed to false, so the branch below always runs and a new configuration never starts on
		// the global browser setting.
		boolean useGlobal = false;
		workingCopy.setAttribute("browser_use_global", useGlobal); //$NON-NLS-1$

		BrowserManager.getInstance().verifyBrowserConfigurations();
		
		// Use global or force external browser
		if (!useGlobal)
		{
			workingCopy.setAttribute("browser_use_external", true); //$NON-NLS-1$
			
			// Get preferenced browser
			String browser = MobilePreferenceUtil.getMobileWebBrowserName();
			if (!StringUtil.isEmpty(browser))
			{
				for (BrowserInfo browserInfo : BrowserManager.getInstance().getWebBrowsers())
				{
					if (browser.equals(browserInfo.getName()))
					{
						// The preferred name is matched exactly against installed browser names;
						// with no match, or with an empty preference, no executable attribute is
						// written here.
						workingCopy.setAttribute("browser_executable", browserInfo.getLocation()); //$NON-NLS-1$
						break;
					}
				}
			}
		}
		
		IServer server = MobilePreferenceUtil.getMobileWebPreviewServer();
		// Storing null removes the attribute, so the tabs later read it back as empty and fall
		// back to the preference server.
		workingCopy.setAttribute("mobileweb.previewServer", server == null ? null : server.getName()); //$NON-NLS-1$
	}
}
