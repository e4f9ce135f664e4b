package com.solroro.titanium.mobile.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.VersionUtil;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.MobilePlugin;

/**
 * Finds the Android targets of an Android SDK folder: one entity per platform
 * ({@code platforms/android-N}) and per add-on ({@code add-ons/*}), and per ABI where system
 * images are installed. A folder without {@code tools/android} is no Android SDK.
 */
public class AndroidSDKLocator extends SDKLocator
{
	/** The android tool, in the SDK's tools folder. */
	public static final IPath ANDROID_BATCH_FILE = Path.fromPortableString("android"); //$NON-NLS-1$

	/**
	 * The SDK of the ANDROID_SDK_PATH preference; an unset preference gives an empty path, which means no SDK.
	 */
	public AndroidSDKLocator()
	{
		this(Path.fromOSString(Platform.getPreferencesService().getString(MobilePlugin.PLUGIN_ID, "ANDROID_SDK_PATH", "", null))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public AndroidSDKLocator(IPath sdkPath)
	{
		super(sdkPath);
	}

	public static AndroidSDKLocator getInstance()
	{
		return (AndroidSDKLocator) TitaniumCorePlugin.getDefault().getSDKManager().getInstance(AndroidSDKLocator.class);
	}

	/**
	 * The target whose version the DEFAULT_ANDROID_SDK preference names, else the latest one; null
	 * when there is none.
	 */
	public static SDKEntity getDefaultVersion()
	{
		SDKEntity entity = getDefaultSDKFromPrefs();
		return (entity != null) ? entity : getInstance().getLatestVersion();
	}

	/**
	 * The target whose version the DEFAULT_ANDROID_SDK preference names; null when it names none.
	 */
	public static SDKEntity getDefaultSDKFromPrefs()
	{
		String version = Platform.getPreferencesService().getString(MobilePlugin.PLUGIN_ID, "DEFAULT_ANDROID_SDK", //$NON-NLS-1$
				null, null);
		return (version == null) ? null : getInstance().findVersion(version);
	}

	/**
	 * The screen the DEFAULT_ANDROID_SCREEN_TYPE preference names; null when it names none.
	 */
	public static String getDefaultScreenType()
	{
		String screenType = Platform.getPreferencesService().getString(MobilePlugin.PLUGIN_ID,
				"DEFAULT_ANDROID_SCREEN_TYPE", "", null); //$NON-NLS-1$ //$NON-NLS-2$
		return (screenType.length() == 0) ? null : screenType;
	}

	/**
	 * The first target of that version that is an add-on (such as Google APIs) or, when addOn is
	 * false, a platform ({@code android-N}).
	 */
	public SDKEntity findVersion(String version, boolean addOn)
	{
		for (SDKEntity entity : getAvailable())
		{
			if (entity.getVersion().equals(version) && ((AndroidSDKEntity) entity).getId().startsWith("android-") != addOn) //$NON-NLS-1$
			{
				return entity;
			}
		}
		return null;
	}

	/**
	 * An Android NDK folder holds ndk-build, ndk-gdb, build, prebuilt and platforms; the first one
	 * missing is named in the error.
	 */
	public static IStatus verifyNDK(IPath path)
	{
		for (String name : new String[] { "ndk-build", "ndk-gdb", "build", "prebuilt", "platforms" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		{
			if (!path.append(name).toFile().exists())
			{
				return new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID, java.text.MessageFormat.format(
						com.solroro.titanium.mobile.Messages.AndroidSDKLocator_missingNDKFile, name));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * The target of that version and ABI; a null ABI matches the first target of the version.
	 */
	public AndroidSDKEntity findVersion(String version, String abi)
	{
		for (SDKEntity entity : getAvailable())
		{
			AndroidSDKEntity androidEntity = (AndroidSDKEntity) entity;
			if (androidEntity.getVersion().equals(version) && (abi == null || ObjectUtil.areEqual(abi, androidEntity.getABI())))
			{
				return androidEntity;
			}
		}
		return null;
	}

	/** The API levels of the installed targets, each once. */
	public String[] getInstalledAPILevels()
	{
		return getAvailable().stream().map(e -> ((AndroidSDKEntity) e).getAPILevel()).distinct().toArray(String[]::new);
	}

	/** The ids of the installed add-ons (vendor:name:API level), each once. */
	public String[] getSDKAddOns()
	{
		return getAvailable().stream().map(e -> ((AndroidSDKEntity) e).getId()).filter(id -> !id.startsWith("android-")) //$NON-NLS-1$
				.distinct().toArray(String[]::new);
	}

	/** The revision of the SDK's platform tools (Pkg.Revision of platform-tools/source.properties); null when unknown. */
	public String getSDKPlatformToolsRevision()
	{
		return load(getSDKPath().append("platform-tools").append("source.properties").toFile()).getProperty("Pkg.Revision"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** The revision of the SDK's tools (Pkg.Revision of tools/source.properties); null when unknown. */
	public String getSDKToolsRevision()
	{
		return load(getSDKPath().append("tools").append("source.properties").toFile()).getProperty("Pkg.Revision"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	protected void initialize(IPath sdkPath)
	{
		if (sdkPath == null || sdkPath.isEmpty() || !sdkPath.append("tools") //$NON-NLS-1$
				.append(ANDROID_BATCH_FILE).toFile().isFile())
		{
			initializationStatus = new Status(IStatus.ERROR, MobilePlugin.PLUGIN_ID,
					"No Android SDK (tools/android) in " + sdkPath); //$NON-NLS-1$
			return;
		}
		List<AndroidSDKEntity> found = new ArrayList<AndroidSDKEntity>();
		// API level -> Android version, from the platforms, for the add-ons built on them
		Map<String, String> versions = new HashMap<String, String>();
		for (File platform : list(sdkPath.append("platforms").toFile())) //$NON-NLS-1$
		{
			Properties source = load(new File(platform, "source.properties")); //$NON-NLS-1$
			String apiLevel = source.getProperty("AndroidVersion.ApiLevel"); //$NON-NLS-1$
			String version = source.getProperty("Platform.Version"); //$NON-NLS-1$
			if (!platform.getName().startsWith("android-") || apiLevel == null || version == null) //$NON-NLS-1$
			{
				continue;
			}
			versions.put(apiLevel, version);
			addTargets(found, sdkPath, version, platform.getName(), apiLevel, platform);
		}
		for (File addOn : list(sdkPath.append("add-ons").toFile())) //$NON-NLS-1$
		{
			Properties manifest = load(new File(addOn, "manifest.ini")); //$NON-NLS-1$
			String apiLevel = manifest.getProperty("api"); //$NON-NLS-1$
			String version = versions.get(apiLevel);
			if (version != null)
			{
				String id = manifest.getProperty("vendor") + ':' + manifest.getProperty("name") + ':' + apiLevel; //$NON-NLS-1$ //$NON-NLS-2$
				addTargets(found, sdkPath, version, id, apiLevel, addOn);
			}
		}
		Collections.sort(found, (a, b) -> VersionUtil.compareVersions(a.getAPILevel(), b.getAPILevel()));
		for (AndroidSDKEntity entity : found)
		{
			addEntity(entity);
		}
	}

	/** One target per installed system image ABI of the API level, or one without an ABI. */
	private static void addTargets(List<AndroidSDKEntity> found, IPath sdkPath, String version, String id,
			String apiLevel, File targetDir)
	{
		List<String> skins = new ArrayList<String>();
		for (File skin : list(new File(targetDir, "skins"))) //$NON-NLS-1$
		{
			skins.add(skin.getName());
		}
		List<File> abis = list(sdkPath.append("system-images").append("android-" + apiLevel).toFile()); //$NON-NLS-1$ //$NON-NLS-2$
		if (abis.isEmpty())
		{
			found.add(new AndroidSDKEntity(version, sdkPath, id, apiLevel, null, skins));
		}
		for (File abi : abis)
		{
			found.add(new AndroidSDKEntity(version, sdkPath, id, apiLevel, abi.getName(), skins));
		}
	}

	/** The sub-folders, by name. */
	private static List<File> list(File dir)
	{
		File[] children = dir.listFiles(File::isDirectory);
		if (children == null)
		{
			return Collections.emptyList();
		}
		Arrays.sort(children);
		return Arrays.asList(children);
	}

	private static Properties load(File file)
	{
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			// a missing file has no properties
		}
		return properties;
	}
}
