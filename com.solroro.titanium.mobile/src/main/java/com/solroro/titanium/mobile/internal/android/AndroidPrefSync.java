/*
 * Keeps the plugin's Android SDK and NDK path preferences in step with the Titanium CLI
 * configuration, in both directions. run first copies valid CLI values into instance-scope
 * preferences. It then registers a listener that writes later preference changes back through the
 * CLI config command. Last, it records the effective SDK path as a default-scope value. The
 * listener is added after the first sync, so the values copied from the CLI are not pushed back to
 * it.
 */
package com.solroro.titanium.mobile.internal.android;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.cli.NodeJSExecuter;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.StringUtil;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

@SuppressWarnings("nls")
public class AndroidPrefSync
{
	/**
	 * Titanium CLI key for android.sdkPath
	 */
	private static final String ANDROID_SDK_PATH = "android.sdkPath";
	/**
	 * Titanium CLI key for android.ndkPath
	 */
	private static final String ANDROID_NDK_PATH = "android.ndkPath";
	private NodeJSExecuter nodeExecuter;

	public AndroidPrefSync()
	{
		this(new NodeJSExecuter());
	}

	/**
	 * Takes an executer supplied by the caller; the no-argument constructor creates a default one
	 * instead.
	 */
	public AndroidPrefSync(NodeJSExecuter nodeJSExecuter)
	{
		this.nodeExecuter = nodeJSExecuter;
	}

	public void run(IProgressMonitor monitor)
	{
		// Read prefs from Titanium CLI
		IEclipsePreferences prefs = EclipseUtil.instanceScope().getNode("com.solroro.titanium.mobile");
		syncAndroidPrefs(prefs);

		// Listen for prefs changes and push back
		prefs.addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener()
		{
			// Only String new values are sent to the CLI. Removing a key reports a null new value,
			// which leaves the CLI setting unchanged. Each call to run registers another listener.
			public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
			{
				if ("ANDROID_SDK_PATH".equals(event.getKey()))
				{
					Object newValue = event.getNewValue();
					if (newValue instanceof String)
					{
						nodeExecuter.runCommandWithNoLogin(null, "config", ANDROID_SDK_PATH, (String) newValue);
					}
				}
				else if ("ANDROID_NDK_PATH".equals(event.getKey()))
				{
					Object newValue = event.getNewValue();
					if (newValue instanceof String)
					{
						nodeExecuter.runCommandWithNoLogin(null, "config", ANDROID_NDK_PATH, (String) newValue);
					}
				}
			}
		});

		// Set our default value from actual preference value
		prefs = EclipseUtil.defaultScope().getNode("com.solroro.titanium.mobile");
		// The value is looked up through the preferences service, which searches the scopes for
		// ANDROID_SDK_PATH and gives an empty string when no scope holds it.
		prefs.put("DEFAULT_ANDROID_SDK",
				Platform.getPreferencesService().getString("com.solroro.titanium.mobile", "ANDROID_SDK_PATH",
						"", null));
	}

	/**
	 * Each CLI config value comes back as the status message. A value is stored only if it is
	 * non-empty, differs from the stored preference, and passes validation. A missing preference
	 * is null, so it always differs. Validation means an SDK locator with an OK initialization
	 * status, or an OK result from the NDK check. A failed command or an invalid path leaves the
	 * preference unchanged.
	 */
	protected void syncAndroidPrefs(IEclipsePreferences prefs)
	{
		boolean setPref = false;
		IStatus status = nodeExecuter.runCommandWithNoLogin(null, "config", ANDROID_SDK_PATH);
		if (status.isOK())
		{
			String output = status.getMessage();
			if (!StringUtil.isEmpty(output))
			{
				// Check existing pref...
				String prefValue = prefs.get("ANDROID_SDK_PATH", null);
				if (!output.equals(prefValue))
				{
					// sanity check it's a valid Android SDK location
					IPath sdkPath = Path.fromOSString(output);
					AndroidSDKLocator locator = (AndroidSDKLocator) TitaniumCorePlugin.getDefault().getSDKManager()
							.getSDKLocator(AndroidSDKLocator.class, sdkPath);
					IStatus sdkStatus = locator.getInitializationStatus();
					if (sdkStatus.isOK())
					{
						prefs.put("ANDROID_SDK_PATH", output);
						setPref = true;
					}
				}
			}
		}
		status = nodeExecuter.runCommandWithNoLogin(null, "config", ANDROID_NDK_PATH);
		if (status.isOK())
		{
			String output = status.getMessage();
			if (!StringUtil.isEmpty(output))
			{
				// Check existing pref...
				String prefValue = prefs.get("ANDROID_NDK_PATH", null);
				if (!output.equals(prefValue))
				{
					// sanity check it's a valid NDK location
					IPath path = Path.fromOSString(output);
					IStatus ndkPathStatus = AndroidSDKLocator.verifyNDK(path);
					if (ndkPathStatus.isOK())
					{
						prefs.put("ANDROID_NDK_PATH", output);
						setPref = true;
					}

				}
			}
		}
		try
		{
			// Preferences are flushed only when a value changed. A flush failure is logged as a
			// warning, and the in-memory values are kept.
			if (setPref)
			{
				prefs.flush();
			}
		}
		catch (BackingStoreException e)
		{
			IdeLog.logWarning(MobilePlugin.getDefault(), e);
		}
	}
}
