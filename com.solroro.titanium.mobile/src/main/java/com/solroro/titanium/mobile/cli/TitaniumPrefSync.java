package com.solroro.titanium.mobile.cli;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Keeps the Titanium SDK folder of the Titanium CLI's config and the TITANIUM_SDK_PATH preference
 * in step, as AndroidPrefSync does for the Android SDK and NDK.
 */
@SuppressWarnings("nls")
public class TitaniumPrefSync
{
	/**
	 * Titanium CLI key for the folder the SDKs are installed in
	 */
	private static final String SDK_INSTALL_LOCATION = "sdk.defaultInstallLocation";
	private NodeJSExecuter nodeExecuter;

	public TitaniumPrefSync()
	{
		this.nodeExecuter = new NodeJSExecuter();
	}

	/**
	 * The CLI value is copied in (when it is a folder with SDKs and differs from the preference)
	 * before the listener is added; later preference changes are pushed back to the CLI.
	 */
	public void initialize()
	{
		IEclipsePreferences prefs = EclipseUtil.instanceScope().getNode(TitaniumCorePlugin.PLUGIN_ID);
		IStatus status = nodeExecuter.runCommandWithNoLogin(null, "config", SDK_INSTALL_LOCATION);
		String output = status.getMessage();
		if (status.isOK() && !StringUtil.isEmpty(output)
				&& !output.equals(prefs.get(TitaniumMobileSDKLocator.SDK_PATH_PREF, null))
				&& new TitaniumMobileSDKLocator(Path.fromOSString(output)).getInitializationStatus().isOK())
		{
			prefs.put(TitaniumMobileSDKLocator.SDK_PATH_PREF, output);
			try
			{
				prefs.flush();
			}
			catch (BackingStoreException e)
			{
				IdeLog.logWarning(MobilePlugin.getDefault(), e);
			}
		}

		prefs.addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener()
		{
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
			{
				if (TitaniumMobileSDKLocator.SDK_PATH_PREF.equals(event.getKey()) && event.getNewValue() instanceof String)
				{
					nodeExecuter.runCommandWithNoLogin(null, "config", SDK_INSTALL_LOCATION,
							(String) event.getNewValue());
				}
			}
		});
	}
}
