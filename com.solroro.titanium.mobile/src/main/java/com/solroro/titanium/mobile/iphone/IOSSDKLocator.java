package com.solroro.titanium.mobile.iphone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * Finds the iOS SDKs of the Xcode developer folder, the given one or else the one
 * {@code xcode-select -p} prints: one entity per {@code Platforms/iPhoneOS.platform/Developer/SDKs/iPhoneOS<version>.sdk}.
 * Where there is no Xcode (no xcode-select, as on Linux) there is no developer folder and no iOS
 * SDK.
 */
public class IOSSDKLocator extends SDKLocator
{
	private static final String SDK_PREFIX = "iPhoneOS"; //$NON-NLS-1$
	private static final String SDK_SUFFIX = ".sdk"; //$NON-NLS-1$

	private static final String SIMULATOR_PREFIX = "iPhoneSimulator"; //$NON-NLS-1$
	/** The first iOS SDK with an iPad simulator. */
	private static final String IPAD_MINIMUM_VERSION = "3.2"; //$NON-NLS-1$

	private IPath developerDir;

	/**
	 * The SDKs of the developer folder that xcode-select names.
	 */
	public IOSSDKLocator()
	{
		this(null);
	}

	public IOSSDKLocator(IPath developerDir)
	{
		super(developerDir);
	}

	public static IOSSDKLocator getInstance()
	{
		return (IOSSDKLocator) TitaniumCorePlugin.getDefault().getSDKManager().getInstance(IOSSDKLocator.class);
	}

	/** The Xcode developer folder, or null when there is none. */
	public IPath getDeveloperDir()
	{
		lazyInitialize();
		return developerDir;
	}

	/**
	 * Whether an iOS SDK that simulates the iPad is installed.
	 */
	public boolean isIPadSupported()
	{
		return !findVersionsInRange(IPAD_MINIMUM_VERSION, null).isEmpty();
	}

	/**
	 * The SDKs from the minimum to the maximum version, both included; a null bound is open.
	 */
	public List<SDKEntity> findVersionsInRange(String minimum, String maximum)
	{
		List<SDKEntity> result = new ArrayList<SDKEntity>();
		for (SDKEntity sdk : getAvailable())
		{
			if ((minimum == null || VersionUtil.compareVersions(sdk.getVersion(), minimum) >= 0)
					&& (maximum == null || VersionUtil.compareVersions(sdk.getVersion(), maximum) <= 0))
			{
				result.add(sdk);
			}
		}
		return result;
	}

	/**
	 * The versions of the simulator SDKs of the developer folder
	 * ({@code Platforms/iPhoneSimulator.platform/Developer/SDKs/iPhoneSimulator<version>.sdk}), newest first.
	 */
	public String[] getiOSSimulators()
	{
		IPath dir = getDeveloperDir();
		File[] sdks = (dir == null) ? null : dir.append("Platforms/iPhoneSimulator.platform/Developer/SDKs").toFile() //$NON-NLS-1$
				.listFiles(f -> f.getName().startsWith(SIMULATOR_PREFIX) && f.getName().endsWith(SDK_SUFFIX));
		if (sdks == null)
		{
			return new String[0];
		}
		String[] versions = new String[sdks.length];
		for (int i = 0; i < sdks.length; i++)
		{
			String name = sdks[i].getName();
			versions[i] = name.substring(SIMULATOR_PREFIX.length(), name.length() - SDK_SUFFIX.length());
		}
		Arrays.sort(versions, (a, b) -> VersionUtil.compareVersions(b, a));
		return versions;
	}

	@Override
	protected void initialize(IPath sdkPath)
	{
		developerDir = sdkPath;
		if (developerDir == null || developerDir.isEmpty())
		{
			String output = ProcessUtil.outputForCommand("xcode-select", null, "-p"); //$NON-NLS-1$ //$NON-NLS-2$
			developerDir = StringUtil.isEmpty(output) ? null : Path.fromOSString(output.trim());
		}
		if (developerDir == null)
		{
			return;
		}
		IPath sdksDir = developerDir.append("Platforms/iPhoneOS.platform/Developer/SDKs"); //$NON-NLS-1$
		File[] sdks = sdksDir.toFile().listFiles(f -> f.getName().startsWith(SDK_PREFIX) && f.getName().endsWith(SDK_SUFFIX));
		if (sdks == null)
		{
			return;
		}
		String[] versions = new String[sdks.length];
		for (int i = 0; i < sdks.length; i++)
		{
			String name = sdks[i].getName();
			versions[i] = name.substring(SDK_PREFIX.length(), name.length() - SDK_SUFFIX.length());
		}
		Arrays.sort(versions, VersionUtil::compareVersions);
		for (String version : versions)
		{
			addEntity(new SDKEntity(version, sdksDir.append(SDK_PREFIX + version + SDK_SUFFIX)));
		}
	}
}
