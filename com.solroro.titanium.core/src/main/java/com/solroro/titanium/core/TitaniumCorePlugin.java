package com.solroro.titanium.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

import com.solroro.titanium.core.cli.ITitaniumDeployManager;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.cli.LaunchValidatorsRegistry;
import com.solroro.titanium.core.cli.NullTitaniumSDKCommandHandler;
import com.solroro.titanium.core.cli.TitaniumDeployManager;
import com.solroro.titanium.core.platform.PlatformConfiguratorManager;
import com.solroro.titanium.core.mobile.IMobilePlatformsRegistry;
import com.solroro.titanium.core.mobile.MobilePlatformsRegistry;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.core.python.IPythonScriptInterpreter;
import com.solroro.titanium.core.python.PythonScriptInterpreter;

/**
 * The activator of the Titanium core plug-in.
 */
public class TitaniumCorePlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.solroro.titanium.core"; //$NON-NLS-1$

	private static TitaniumCorePlugin plugin;

	/**
	 * Extension point through which the SDK commands handlers are contributed: elements
	 * &lt;handler cli="nodejs|legacy" class="..."/&gt;.
	 */
	public static final String COMMAND_HANDLERS_EXTENSION_POINT_ID = PLUGIN_ID + ".commandHandlers"; //$NON-NLS-1$

	/**
	 * First SDK version built with the Node.js Titanium CLI.
	 */
	public static final String MINIMUM_NODEJS_CLI_SDK = "3.0.0"; //$NON-NLS-1$

	/**
	 * System property that, when "true", keeps every SDK on the legacy handler.
	 */
	public static final String BYPASS_NEW_CLI_PROPERTY = "titanium.bypassNewCLI"; //$NON-NLS-1$

	private static final String PREF_PROJECT_COUNT = "projectCount"; //$NON-NLS-1$

	private static final IPythonScriptInterpreter pythonScriptInterpreter = new PythonScriptInterpreter();

	private static final Map<String, ITitaniumSDKCommandsHandler> commandHandlers = new HashMap<String, ITitaniumSDKCommandsHandler>();

	private TitaniumUserManager userManager;
	private SDKManager sdkManager;
	private IMobilePlatformsRegistry mobilePlatformRegistry;
	private ITitaniumDeployManager deployManager;
	private LaunchValidatorsRegistry launchValidatorsRegistry;
	private PlatformConfiguratorManager platformConfiguratorManager;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		getSDKManager().registerPrefKey(TitaniumMobileSDKLocator.class, PLUGIN_ID, TitaniumMobileSDKLocator.SDK_PATH_PREF);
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

	/**
	 * The commands handler for projects of this SDK version: the handler contributed with cli="nodejs"
	 * for SDKs from {@value #MINIMUM_NODEJS_CLI_SDK} on (unless {@value #BYPASS_NEW_CLI_PROPERTY} is
	 * set), the one with cli="legacy" before. One shared instance per kind; a
	 * {@link NullTitaniumSDKCommandHandler} when that kind is not contributed.
	 */
	public static synchronized ITitaniumSDKCommandsHandler getCommandHandler(String sdkVersion)
	{
		String cli = SDKLocator.compareVersions(sdkVersion, MINIMUM_NODEJS_CLI_SDK) >= 0
				&& !Boolean.getBoolean(BYPASS_NEW_CLI_PROPERTY) ? "nodejs" : "legacy"; //$NON-NLS-1$ //$NON-NLS-2$
		ITitaniumSDKCommandsHandler handler = commandHandlers.get(cli);
		if (handler == null)
		{
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(
					COMMAND_HANDLERS_EXTENSION_POINT_ID))
			{
				if (cli.equals(element.getAttribute("cli"))) //$NON-NLS-1$
				{
					try
					{
						handler = (ITitaniumSDKCommandsHandler) element.createExecutableExtension("class"); //$NON-NLS-1$
						break;
					}
					catch (CoreException e)
					{
						getDefault().getLog().log(e.getStatus());
					}
				}
			}
			if (handler == null)
			{
				return new NullTitaniumSDKCommandHandler();
			}
			commandHandlers.put(cli, handler);
		}
		return handler;
	}

	public synchronized SDKManager getSDKManager()
	{
		if (sdkManager == null)
		{
			sdkManager = new SDKManager();
		}
		return sdkManager;
	}

	public synchronized IMobilePlatformsRegistry getMobilePlatformRegistry()
	{
		if (mobilePlatformRegistry == null)
		{
			mobilePlatformRegistry = new MobilePlatformsRegistry();
		}
		return mobilePlatformRegistry;
	}

	public synchronized PlatformConfiguratorManager getPlatformConfiguratorManager()
	{
		if (platformConfiguratorManager == null)
		{
			platformConfiguratorManager = new PlatformConfiguratorManager();
		}
		return platformConfiguratorManager;
	}

	public synchronized ITitaniumDeployManager getDeployOnDeviceManager()
	{
		if (deployManager == null)
		{
			deployManager = new TitaniumDeployManager();
		}
		return deployManager;
	}

	public synchronized LaunchValidatorsRegistry getLaunchConfigValidatorRegistry()
	{
		if (launchValidatorsRegistry == null)
		{
			launchValidatorsRegistry = new LaunchValidatorsRegistry();
		}
		return launchValidatorsRegistry;
	}

	/**
	 * Whether debugging is turned off. Nothing in this product turns it off, so this is false.
	 */
	public boolean hasDebuggerTurnedOff()
	{
		return false;
	}

	/**
	 * The Python interpreter for the SDK's legacy scripts.
	 */
	public static IPythonScriptInterpreter getPythonScriptExecuter()
	{
		return pythonScriptInterpreter;
	}

	/**
	 * Counts one more created project, in the instance preference {@value #PREF_PROJECT_COUNT}.
	 */
	public static void incrementProjectCount()
	{
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(PLUGIN_ID);
		prefs.putInt(PREF_PROJECT_COUNT, prefs.getInt(PREF_PROJECT_COUNT, 0) + 1);
	}
}
