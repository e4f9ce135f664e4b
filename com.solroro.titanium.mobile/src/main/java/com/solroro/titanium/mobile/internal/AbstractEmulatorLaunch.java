package com.solroro.titanium.mobile.internal;

import com.solroro.titanium.core.launching.AbstractSharedProcessLaunch;

/**
 * For common code among emulator launches.
 */
public abstract class AbstractEmulatorLaunch extends AbstractSharedProcessLaunch
{
	private final String label;

	/**
	 * Constructor for emulator launch
	 * 
	 * @param label
	 *            the launch label
	 */
	protected AbstractEmulatorLaunch(String label)
	{
		this.label = label;
	}

	@Override
	protected String getLabel()
	{
		return label;
	}
}
