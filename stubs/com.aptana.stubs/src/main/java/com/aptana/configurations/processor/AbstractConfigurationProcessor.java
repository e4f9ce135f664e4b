// Stand-in for the base IDE's configuration processor base: keeps the status and its listeners; subclasses
// compute the status and configure.
package com.aptana.configurations.processor;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractConfigurationProcessor implements IConfigurationProcessor
{
	protected final ConfigurationStatus configurationStatus = new ConfigurationStatus();

	public void addConfigurationProcessorListener(IConfigurationProcessorListener listener)
	{
		configurationStatus.listeners.add(listener);
	}

	public void removeConfigurationProcessorListener(IConfigurationProcessorListener listener)
	{
		configurationStatus.listeners.remove(listener);
	}

	public ConfigurationStatus getStatus(IProgressMonitor monitor, Object attributes, boolean forceRefresh)
	{
		return forceRefresh || "unknown".equals(configurationStatus.getStatus()) ? computeStatus(monitor, attributes) //$NON-NLS-1$
				: configurationStatus;
	}

	public abstract ConfigurationStatus computeStatus(IProgressMonitor monitor, Object attributes);
}
