package com.solroro.titanium.core.cli;

import org.eclipse.debug.core.ILaunch;

/**
 * Told about the progress of an on-device deployment.
 */
public interface ITitaniumDeployListener
{
	enum TitaniumDeployStep
	{
		DEVICE_CONNECTED, COMPILING_RESOURCES, COMPILING_JS_RESOURCES, INSTALLING_APPLICATION, APPLICATION_INSTALLED,
		ITUNE_SYNC_INITIATED, WAITING_FOR_APP, DEBUGGER_CONNECTED
	}

	enum TitaniumDeployError
	{
		NO_DEVICE, CHECKING_SDCARD, WAITING_TIME_OUT, CHECK_DEPENDENCIES, BUILD_FAILED
	}

	void stateChanged(ILaunch launch, TitaniumDeployStep step);

	/**
	 * @param additionalInfo
	 *            details, or null
	 */
	void error(ILaunch launch, TitaniumDeployError error, String additionalInfo);
}
