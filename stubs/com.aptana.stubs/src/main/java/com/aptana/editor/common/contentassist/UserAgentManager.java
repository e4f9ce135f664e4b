// Stand-in for the base IDE's user-agent settings: the chosen agents per nature, kept in the project's settings.
package com.aptana.editor.common.contentassist;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class UserAgentManager
{
	private static final UserAgentManager INSTANCE = new UserAgentManager();

	public static UserAgentManager getInstance()
	{
		return INSTANCE;
	}

	public void savePreference(IProject project, Map<String, String[]> userAgentsByNature)
	{
		IEclipsePreferences prefs = new ProjectScope(project).getNode("com.aptana.editor.common"); //$NON-NLS-1$
		for (Map.Entry<String, String[]> entry : userAgentsByNature.entrySet())
		{
			prefs.put("userAgents." + entry.getKey(), String.join(",", entry.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		try
		{
			prefs.flush();
		}
		catch (BackingStoreException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
