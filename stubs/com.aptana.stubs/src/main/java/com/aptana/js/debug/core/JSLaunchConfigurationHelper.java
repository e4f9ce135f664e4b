// Stand-in for the base IDE's JS launch helper: copies the configuration's text settings onto the launch,
// and sets a configuration's browser defaults.
package com.aptana.js.debug.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class JSLaunchConfigurationHelper
{
	public static void initializeLaunchAttributes(ILaunchConfiguration configuration, ILaunch launch)
			throws CoreException
	{
		for (Map.Entry<String, Object> entry : configuration.getAttributes().entrySet())
		{
			if (entry.getValue() instanceof String)
			{
				launch.setAttribute(entry.getKey(), (String) entry.getValue());
			}
		}
	}

	/** The browser to open: the given executable, or none (the workbench's choice). */
	public static void setBrowserDefaults(ILaunchConfigurationWorkingCopy configuration, String browserExecutable)
	{
		configuration.setAttribute("browser_executable", browserExecutable == null ? "" : browserExecutable); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
