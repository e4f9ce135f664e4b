// Stand-in for the base IDE's configuration listener: told when a processor's status changes.
package com.aptana.configurations.processor;

import java.util.Set;

public interface IConfigurationProcessorListener
{
	void configurationStateChanged(ConfigurationStatus status, Set<String> attributesChanged);
}
