package com.solroro.titanium.mobile.iphone.launching;

/**
 * Values of the iOS launch configurations.
 */
public interface IIOSLaunchConfigurationConstants
{
	/**
	 * The simulated devices, the values of the "sim_device" attribute.
	 */
	String[] SIMULATION_DEVICE_LIST = { "iPhone", "iPad" }; //$NON-NLS-1$ //$NON-NLS-2$
}
