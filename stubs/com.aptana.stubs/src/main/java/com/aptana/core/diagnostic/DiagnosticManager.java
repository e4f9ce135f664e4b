// Stand-in for the base IDE's diagnostic registry: the logs contributed to the extension point
// com.aptana.stubs.diagnostic, in the order the registry lists them.
package com.aptana.core.diagnostic;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.aptana.core.logging.IdeLog;
import com.aptana.projects.ProjectsPlugin;

public class DiagnosticManager
{
	public static final String EXTENSION_POINT = "com.aptana.stubs.diagnostic"; //$NON-NLS-1$

	/** The text of every contributed log, one after the other; a log that fails is left out. */
	public static String getLog()
	{
		StringBuilder text = new StringBuilder();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT))
		{
			try
			{
				String log = ((IDiagnosticLog) element.createExecutableExtension("class")).getLog(); //$NON-NLS-1$
				if (log != null)
				{
					text.append(log).append('\n');
				}
			}
			catch (CoreException | RuntimeException e)
			{
				IdeLog.logError(ProjectsPlugin.getDefault(), e);
			}
		}
		return text.toString();
	}
}
