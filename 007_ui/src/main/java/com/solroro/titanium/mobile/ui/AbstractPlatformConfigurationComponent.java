package com.solroro.titanium.mobile.ui;

import com.aptana.core.util.IStatusCollectorListener;
import com.aptana.core.util.StatusCollector;

/**
 * Base of the platform configuration components: its status collector tells the listeners of each validation.
 */
public abstract class AbstractPlatformConfigurationComponent<T> implements IPlatformConfigurationComponent<T>
{
	protected StatusCollector statusCollector;

	public void addStatusCollectorListener(IStatusCollectorListener listener)
	{
		statusCollector.addListener(listener);
	}
}
