package com.solroro.titanium.mobile.iphone;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.ProcessUtil;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.VersionUtil;
import com.solroro.titanium.core.ProvisioningProfile;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.core.cli.IOSInfo;
import com.solroro.titanium.core.cli.ITitaniumSDKCommandsHandler;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;

/**
 * Checks for the iOS packaging and provisioning options.
 */
public class IOSConfigurationHelper
{
	/** Titanium SDKs from this version tell ad hoc profiles apart from distribution ones. */
	private static final String MIN_ADHOC_SDK = "2.2.0"; //$NON-NLS-1$

	/** A keychain can be chosen on a Mac only. */
	public static boolean isKeyChainAvailable(IProject project)
	{
		return PlatformUtil.isMac();
	}

	/** True when the latest Titanium SDK tells ad hoc profiles apart. */
	public static boolean isAdHocAvailable()
	{
		SDKEntity sdk = TitaniumMobileSDKLocator.getInstance().getLatestVersion();
		return sdk != null && VersionUtil.compareVersions(sdk.getVersion(), MIN_ADHOC_SDK) >= 0;
	}

	/** Equal types; without ad hoc support, ad hoc and distribution count as one type. */
	public static boolean areProfileTypesEquals(ProvisioningProfileType type1, ProvisioningProfileType type2)
	{
		if (type1 == type2)
		{
			return true;
		}
		return !isAdHocAvailable() && isAdHocOrDistribution(type1) && isAdHocOrDistribution(type2);
	}

	private static boolean isAdHocOrDistribution(ProvisioningProfileType type)
	{
		return type == ProvisioningProfileType.ADHOC || type == ProvisioningProfileType.DISTRIBUTION;
	}

	/**
	 * The signing certificates of this machine as the SDK tools report them, for the project's
	 * Titanium SDK or, without a project, the latest one.
	 */
	public static IOSInfo runPackagePrereqCheck(IProject project)
	{
		return getCommandHandler(project).runPackagePrereqCheck(project);
	}

	/**
	 * The provisioning profiles installed on this machine that fit the type (all of them for a null
	 * type), as the latest Titanium SDK's tools report them. The list is a new one that callers may
	 * add to.
	 */
	public static List<ProvisioningProfile> getLocalProvisioningProfiles(ProvisioningProfileType type)
	{
		return new ArrayList<ProvisioningProfile>(getCommandHandler(null).getProvisioningProfiles(type));
	}

	/**
	 * Reads the provisioning profile file at that path, or returns null when the tools can't read
	 * it.
	 */
	public static ProvisioningProfile getLocalProvisioningProfile(String path, IProject project)
			throws CoreException
	{
		return getCommandHandler(project).getProvisioningProfile(project, Path.fromOSString(path));
	}

	/**
	 * The keychains in the user's search list ({@code security list-keychains}); none where there
	 * is no keychain tool.
	 */
	public static List<String> getKeyChains()
	{
		List<String> keychains = new ArrayList<String>();
		String output = ProcessUtil.outputForCommand("security", null, "list-keychains"); //$NON-NLS-1$ //$NON-NLS-2$
		if (output != null)
		{
			for (String line : StringUtil.LINE_SPLITTER.split(output))
			{
				String keychain = line.trim().replace("\"", StringUtil.EMPTY); //$NON-NLS-1$
				if (!StringUtil.isEmpty(keychain))
				{
					keychains.add(keychain);
				}
			}
		}
		return keychains;
	}

	private static ITitaniumSDKCommandsHandler getCommandHandler(IProject project)
	{
		String sdkVersion = null;
		if (project != null)
		{
			sdkVersion = new TitaniumProject(project).getSDKVersion();
		}
		else
		{
			SDKEntity sdk = TitaniumMobileSDKLocator.getInstance().getLatestVersion();
			sdkVersion = (sdk == null) ? null : sdk.getVersion();
		}
		return TitaniumCorePlugin.getCommandHandler(sdkVersion);
	}

	/**
	 * Puts the configuration's certificate and provisioning profile at the head of its recently
	 * used lists (five entries at most).
	 */
	public static void updateRecentList(IOSConfiguration configuration)
	{
		updateRecentList(configuration, configuration.getRecentCertList(), "recent_certificates", //$NON-NLS-1$
				configuration.getIOSAttributeValue(configuration.getCertAttributeName()));
		updateRecentList(configuration, configuration.getRecentProfileList(), "recent_profiles", //$NON-NLS-1$
				configuration.getUUIDAttributeValue());
	}

	private static void updateRecentList(IOSConfiguration configuration, List<String> recent, String name, String value)
	{
		if (StringUtil.isEmpty(value))
		{
			return;
		}
		List<String> list = new ArrayList<String>(recent);
		list.remove(value);
		list.add(0, value);
		String type = configuration.getProfileType() == null ? StringUtil.EMPTY : configuration.getProfileType().value() + '.';
		configuration.setAttributeValue(type + name, StringUtil.join("\n", list.subList(0, Math.min(5, list.size())))); //$NON-NLS-1$
	}

	/**
	 * Whether the profile's application identifier (without the team prefix, "com.example.*")
	 * covers the app id: equal, or a prefix of it before the trailing "*".
	 */
	public static boolean isAppIdValid(ProvisioningProfile profile, String appId)
	{
		String profileAppId = (profile == null) ? null : profile.getAppid();
		if (StringUtil.isEmpty(profileAppId) || appId == null)
		{
			return false;
		}
		String id = profileAppId;
		return id.endsWith("*") ? appId.startsWith(id.substring(0, id.length() - 1)) : id.equals(appId); //$NON-NLS-1$
	}
}
