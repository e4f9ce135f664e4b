package com.solroro.titanium.core.mobile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.tiapp.TiModulesLoader;

/**
 * Finds the Titanium mobile SDKs installed in the SDK home: one {@link MobileSDKEntity} per folder
 * &lt;sdk home&gt;/mobilesdk/&lt;os&gt;/&lt;version&gt;/ that holds a version.txt. The SDK home is the
 * preference {@value #SDK_PATH_PREF} of com.solroro.titanium.core or, when that is empty, the home of
 * the SDKs that "titanium info -o json -t titanium" reports.
 */
public class TitaniumMobileSDKLocator extends SDKLocator
{
	public static final String SDK_PATH_PREF = "TITANIUM_SDK_PATH"; //$NON-NLS-1$

	private static final String VERSION_TXT = "version.txt"; //$NON-NLS-1$

	public TitaniumMobileSDKLocator()
	{
		this(getSDKHome());
	}

	public TitaniumMobileSDKLocator(IPath sdkHome)
	{
		super(sdkHome);
	}

	public static TitaniumMobileSDKLocator getInstance()
	{
		return (TitaniumMobileSDKLocator) TitaniumCorePlugin.getDefault().getSDKManager()
				.getInstance(TitaniumMobileSDKLocator.class);
	}

	@Override
	protected void initialize(IPath sdkHome)
	{
		int found = 0;
		File[] versions = sdkHome.append("mobilesdk").append(getOSFolder()).toFile().listFiles(); //$NON-NLS-1$
		if (versions != null)
		{
			for (File version : versions)
			{
				if (new File(version, VERSION_TXT).isFile())
				{
					addEntity(new MobileSDKEntity(version.getName(), Path.fromOSString(version.getAbsolutePath())));
					found++;
				}
			}
		}
		if (found == 0)
		{
			initializationStatus = new Status(IStatus.WARNING, TitaniumCorePlugin.PLUGIN_ID, MessageFormat.format(
					"No Titanium mobile SDK found in {0}", sdkHome.toOSString())); //$NON-NLS-1$
		}
	}

	/**
	 * All modules installed in &lt;sdk home&gt;/modules, by id.
	 */
	public Map<String, ITiModule> getAvailableModules()
	{
		return new TiModulesLoader(getSDKPath()).getModules();
	}

	/**
	 * The module_apiversion of the SDK in this folder, from its version.txt; null if it has none.
	 */
	public static String getModuleAPIVersion(IPath sdkPath)
	{
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(sdkPath.append(VERSION_TXT).toFile()))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			return null;
		}
		return properties.getProperty("module_apiversion"); //$NON-NLS-1$
	}

	/**
	 * The SDK folder name of this operating system: osx, win32 or linux.
	 */
	private static String getOSFolder()
	{
		String os = Platform.getOS();
		if (Platform.OS_MACOSX.equals(os))
		{
			return "osx"; //$NON-NLS-1$
		}
		return Platform.OS_WIN32.equals(os) ? "win32" : "linux"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IPath getSDKHome()
	{
		String home = Platform.getPreferencesService().getString(TitaniumCorePlugin.PLUGIN_ID, SDK_PATH_PREF, "", //$NON-NLS-1$
				new IScopeContext[] { InstanceScope.INSTANCE, DefaultScope.INSTANCE });
		if (home.length() > 0)
		{
			return Path.fromOSString(home);
		}
		// Ask the CLI: {"titanium": {"<version>": {"path": "<home>/mobilesdk/<os>/<version>", ...}}}
		IStatus status = new NodeJSExecuter().runCommandWithNoLogin(null, "info", "-o", "json", "-t", "titanium"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		if (status.isOK())
		{
			Object info = JSONValue.parse(status.getMessage());
			if (info instanceof JSONObject && ((JSONObject) info).get("titanium") instanceof Map) //$NON-NLS-1$
			{
				for (Object sdk : ((Map<?, ?>) ((JSONObject) info).get("titanium")).values()) //$NON-NLS-1$
				{
					if (sdk instanceof Map && ((Map<?, ?>) sdk).get("path") instanceof String) //$NON-NLS-1$
					{
						return Path.fromOSString((String) ((Map<?, ?>) sdk).get("path")).removeLastSegments(3); //$NON-NLS-1$
					}
				}
			}
		}
		return Path.EMPTY;
	}
}
