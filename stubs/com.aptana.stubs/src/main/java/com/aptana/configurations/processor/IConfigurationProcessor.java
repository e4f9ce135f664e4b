// Stand-in for the base IDE's configuration processor: checks (getStatus) and changes (configure) a part of the
// user's setup, such as an SDK, for the dashboard.
package com.aptana.configurations.processor;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IConfigurationProcessor
{
	void addConfigurationProcessorListener(IConfigurationProcessorListener listener);

	void removeConfigurationProcessorListener(IConfigurationProcessorListener listener);

	/** The status, computed anew when forced or not known yet. */
	ConfigurationStatus getStatus(IProgressMonitor monitor, Object attributes, boolean forceRefresh);

	ConfigurationStatus configure(IProgressMonitor monitor, Object attributes);
}
