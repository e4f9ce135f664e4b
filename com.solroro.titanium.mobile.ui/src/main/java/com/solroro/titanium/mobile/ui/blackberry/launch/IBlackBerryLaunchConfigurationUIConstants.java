/*
 * Holds the simulator launch configuration type id that the simulator launch shortcut returns.
 */
package com.solroro.titanium.mobile.ui.blackberry.launch;

public interface IBlackBerryLaunchConfigurationUIConstants {
	public static final String ID_BLACKBERRY_SIMULATOR_LAUNCH_CONFIGURATION_TYPE = "com.solroro.titanium.mobile.ui.blackberry.simulator.launchConfigurationType"; //$NON-NLS-1$
}
