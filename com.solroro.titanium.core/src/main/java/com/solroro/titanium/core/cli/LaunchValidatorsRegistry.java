/*
 * Scans the extension registry on every call, with no caching: each contribution whose
 * launchConfigurationType attribute matches has its class instantiated.
 */
package com.solroro.titanium.core.cli;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * Reads the launch validators contributed to com.solroro.titanium.core.launchValidators.
 */
public class LaunchValidatorsRegistry
{
	public static final String EXTENSION_POINT_ID = TitaniumCorePlugin.PLUGIN_ID + ".launchValidators"; //$NON-NLS-1$

	/**
	 * The validators declared for this launch configuration type id, new instances each time.
	 */
	public List<ILaunchValidator> getLaunchValidators(String launchConfigurationTypeId)
	{
		List<ILaunchValidator> validators = new ArrayList<ILaunchValidator>();
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
				EXTENSION_POINT_ID))
		{
			// Every contribution must declare launchConfigurationType, since a missing attribute
			// gives null here and the call on it fails.
			if (element.getAttribute("launchConfigurationType").equals(launchConfigurationTypeId)) //$NON-NLS-1$
			{
				try
				{
					// A class that cannot be created is logged and skipped, so the other
					// validators are still returned.
					validators.add((ILaunchValidator) element.createExecutableExtension("class")); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					TitaniumCorePlugin.getDefault().getLog().log(e.getStatus());
				}
			}
		}
		return validators;
	}
}
