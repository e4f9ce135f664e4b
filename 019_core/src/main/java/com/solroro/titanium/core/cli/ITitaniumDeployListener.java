package com.solroro.titanium.core.cli;

// Placeholder for the core type being written elsewhere; drop on merge.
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
}
