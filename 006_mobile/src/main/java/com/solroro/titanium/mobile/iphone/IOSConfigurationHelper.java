package com.solroro.titanium.mobile.iphone;

import org.eclipse.core.resources.IProject;

import com.aptana.core.util.PlatformUtil;
import com.aptana.core.util.VersionUtil;
import com.solroro.titanium.core.ProvisioningProfile.ProvisioningProfileType;
import com.solroro.titanium.core.SDKEntity;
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
}
