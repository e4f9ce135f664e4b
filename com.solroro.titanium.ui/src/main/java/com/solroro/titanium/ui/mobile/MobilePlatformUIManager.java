/*
 * Maps platform ids to the UI objects contributed for them. The map is built from the extension
 * registry on the first lookup and reused after that, so contributions added later are not seen.
 */
package com.solroro.titanium.ui.mobile;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.solroro.titanium.ui.TitaniumUIPlugin;

/**
 * Reads the platform UIs contributed to com.solroro.titanium.ui.mobilePlatformUIs (elements
 * &lt;platformUI id="..." class="..."/&gt;, the id being the platform's) once, on first use.
 */
public class MobilePlatformUIManager implements IMobilePlatformUIManager
{
	/**
	 * Null until the first lookup; guarded by the instance lock.
	 */
	private Map<String, IMobilePlatformUI> contributors;

	public synchronized IMobilePlatformUI getContributorById(String platformId)
	{
		if (contributors == null)
		{
			contributors = new HashMap<String, IMobilePlatformUI>();
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
					TitaniumUIPlugin.PLUGIN_ID + ".mobilePlatformUIs")) //$NON-NLS-1$
			{
				try
				{
					// When two elements share an id, the later one wins; a class that fails to
					// load is logged and skipped, so its id then yields null.
					contributors.put(element.getAttribute("id"), //$NON-NLS-1$
							(IMobilePlatformUI) element.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					TitaniumUIPlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return contributors.get(platformId);
	}
}
