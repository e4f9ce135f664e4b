package com.solroro.titanium.core;

import org.eclipse.core.runtime.Plugin;

import com.solroro.titanium.core.cli.ILaunchValidatorRegistry;
import com.solroro.titanium.core.cli.ITitaniumDeployManager;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.mobile.IMobilePlatformsRegistry;
import com.solroro.titanium.core.python.IPythonScriptInterpreter;
import org.osgi.framework.BundleContext;

/**
 * The activator of the Titanium core plug-in.
 */
public class TitaniumCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.core"; //$NON-NLS-1$

	private static TitaniumCorePlugin plugin;

	private TitaniumUserManager userManager;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	public static TitaniumCorePlugin getDefault()
	{
		return plugin;
	}

	public synchronized TitaniumUserManager getUserManager()
	{
		if (userManager == null)
		{
			userManager = new TitaniumUserManager();
		}
		return userManager;
	}

	// Placeholder members for the core work being written elsewhere; drop on merge.
	public static ITitaniumSDKCommandsHandler getCommandHandler(String sdkVersion)
	{
		return null;
	}

	public static IPythonScriptInterpreter getPythonScriptExecuter()
	{
		return null;
	}

	public SDKManager getSDKManager()
	{
		return null;
	}

	public IMobilePlatformsRegistry getMobilePlatformRegistry()
	{
		return null;
	}

	public ITitaniumDeployManager getDeployOnDeviceManager()
	{
		return null;
	}

	public ILaunchValidatorRegistry getLaunchConfigValidatorRegistry()
	{
		return null;
	}

	public boolean hasDebuggerTurnedOff()
	{
		return false;
	}
}
