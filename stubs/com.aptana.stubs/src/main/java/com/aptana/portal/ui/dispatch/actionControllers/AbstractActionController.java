// Stand-in for the base IDE's dashboard controller base: its configuration processor is the one its
// contribution (extension point com.aptana.stubs.browserActionControllers) names.
package com.aptana.portal.ui.dispatch.actionControllers;

import java.util.Set;

import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.configurations.processor.IConfigurationProcessor;
import com.aptana.configurations.processor.IConfigurationProcessorListener;

public abstract class AbstractActionController implements IConfigurationProcessorListener
{
	private IConfigurationProcessor processor;

	public void setProcessor(IConfigurationProcessor processor)
	{
		this.processor = processor;
	}

	public IConfigurationProcessor getProcessor()
	{
		return processor;
	}

	/** The processor; the flag (make one when missing) changes nothing, as the contribution makes it. */
	public IConfigurationProcessor getProcessor(boolean create)
	{
		return processor;
	}

	public void configurationStateChanged(ConfigurationStatus status, Set<String> attributesChanged)
	{
	}
}
