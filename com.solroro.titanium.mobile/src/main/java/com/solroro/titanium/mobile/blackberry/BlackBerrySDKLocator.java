package com.solroro.titanium.mobile.blackberry;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import com.aptana.core.util.VersionUtil;
import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.MobilePlugin;

/**
 * Finds the targets of a BlackBerry NDK: a folder with {@code bbndk-env.sh} (or {@code .bat}) and
 * one {@code target_10_0_9_1673}-style folder per target, whose version is read from that name.
 */
public class BlackBerrySDKLocator extends SDKLocator
{
	private static final String TARGET_PREFIX = "target_"; //$NON-NLS-1$

	/**
	 * The SDK of the BLACKBERRY_NDK_PATH preference; an unset preference gives an empty path, which means no SDK.
	 */
	public BlackBerrySDKLocator()
	{
		this(Path.fromOSString(Platform.getPreferencesService().getString(MobilePlugin.PLUGIN_ID, "BLACKBERRY_NDK_PATH", "", null))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public BlackBerrySDKLocator(IPath ndkPath)
	{
		super(ndkPath);
	}

	public static BlackBerrySDKLocator getInstance()
	{
		return (BlackBerrySDKLocator) TitaniumCorePlugin.getDefault().getSDKManager()
				.getInstance(BlackBerrySDKLocator.class);
	}

	@Override
	protected void initialize(IPath ndkPath)
	{
		if (ndkPath == null || ndkPath.isEmpty()
				|| !(ndkPath.append("bbndk-env.sh").toFile().isFile() || ndkPath.append("bbndk-env.bat").toFile().isFile())) //$NON-NLS-1$ //$NON-NLS-2$
		{
			initializationStatus = new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
					"No BlackBerry NDK (bbndk-env) in " + ndkPath); //$NON-NLS-1$
			return;
		}
		File[] targets = ndkPath.toFile().listFiles(f -> f.isDirectory() && f.getName().startsWith(TARGET_PREFIX));
		String[] versions = new String[targets.length];
		for (int i = 0; i < targets.length; i++)
		{
			versions[i] = targets[i].getName().substring(TARGET_PREFIX.length()).replace('_', '.');
		}
		Arrays.sort(versions, VersionUtil::compareVersions);
		for (String version : versions)
		{
			addEntity(new BlackBerrySDKEntity(version, ndkPath));
		}
	}
}
