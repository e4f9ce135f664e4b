package com.solroro.titanium.mobile.blackberry;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.solroro.titanium.mobile.MobilePlugin;

/**
 * The BlackBerry settings of the preference page: the IPs and the debug token in the plug-in's
 * preferences, the two passwords in secure storage.
 */
public class BlackBerrySDKTools
{
	private static final String SECURE_NODE = "com/solroro/titanium/blackberry"; //$NON-NLS-1$

	public static String getSimulatorIP()
	{
		return getPreference("BLACKBERRY_SIMULATOR_IP"); //$NON-NLS-1$
	}

	public static String getDeviceIP()
	{
		return getPreference("BLACKBERRY_DEVICE_IP"); //$NON-NLS-1$
	}

	public static String getDebugTokenPath()
	{
		return getPreference("BLACKBERRY_DEBUG_TOKEN_PATH"); //$NON-NLS-1$
	}

	/** The signing keys a device install needs (the debug token of the preferences), or null when none is set. */
	public static String getKeysPath()
	{
		String path = getDebugTokenPath();
		return StringUtil.isEmpty(path) ? null : path;
	}

	public static String getDevicePassword()
	{
		return getSecurePreference("BLACKBERRY_DEVICE_PASSWORD"); //$NON-NLS-1$
	}

	public static String getKeystorePassword()
	{
		return getSecurePreference("BLACKBERRY_KEYSTORE_PASSWORD"); //$NON-NLS-1$
	}

	private static String getPreference(String key)
	{
		return Platform.getPreferencesService().getString(MobilePlugin.PLUGIN_ID, key, StringUtil.EMPTY, null);
	}

	private static String getSecurePreference(String key)
	{
		try
		{
			return SecurePreferencesFactory.getDefault().node(SECURE_NODE).get(key, StringUtil.EMPTY);
		}
		catch (StorageException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
			return StringUtil.EMPTY;
		}
	}
}
