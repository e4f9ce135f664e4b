package com.solroro.titanium.ui.mobile;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.solroro.titanium.ui.TitaniumUIPlugin;

/**
 * Reads the launch tab contributors of com.solroro.titanium.ui.launchConfigurationContributors
 * (elements &lt;contributor launchConfigurationType="..." modes="run,debug" class="..."/&gt;; no
 * modes means every mode), and makes new ones for each tab that asks.
 */
public class MobileLaunchConfigurationContributionRegistry
{
	public IMobileLaunchConfigurationContributor[] getContributors(String launchConfigurationTypeId, String mode)
	{
		List<IMobileLaunchConfigurationContributor> contributors = new ArrayList<IMobileLaunchConfigurationContributor>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				TitaniumUIPlugin.PLUGIN_ID + ".launchConfigurationContributors")) //$NON-NLS-1$
		{
			String modes = element.getAttribute("modes"); //$NON-NLS-1$
			if (launchConfigurationTypeId.equals(element.getAttribute("launchConfigurationType")) //$NON-NLS-1$
					&& (modes == null || ("," + modes + ",").contains("," + mode + ","))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{
				try
				{
					contributors.add((IMobileLaunchConfigurationContributor) element.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					TitaniumUIPlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return contributors.toArray(new IMobileLaunchConfigurationContributor[contributors.size()]);
	}
}
