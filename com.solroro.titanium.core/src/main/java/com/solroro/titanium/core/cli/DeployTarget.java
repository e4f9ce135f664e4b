package com.solroro.titanium.core.cli;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.core.mobile.IMobilePlatform;

/**
 * A platform an app is built for. Besides the fixed ones, every platform contributed to the
 * mobile platforms registry has one target, keyed by its type. One instance per platform, so
 * targets compare with ==.
 */
public class DeployTarget
{
	/**
	 * All targets: the fixed ones, then the contributed platforms.
	 */
	public static final List<DeployTarget> targets = new CopyOnWriteArrayList<DeployTarget>();

	public static final DeployTarget IOS = new DeployTarget("ios"); //$NON-NLS-1$
	public static final DeployTarget IPHONE = new DeployTarget("iphone"); //$NON-NLS-1$
	public static final DeployTarget IPAD = new DeployTarget("ipad"); //$NON-NLS-1$
	public static final DeployTarget ANDROID = new DeployTarget("android"); //$NON-NLS-1$
	public static final DeployTarget BLACKBERRY = new DeployTarget("blackberry"); //$NON-NLS-1$

	static
	{
		TitaniumCorePlugin plugin = TitaniumCorePlugin.getDefault();
		if (plugin != null)
		{
			for (IMobilePlatform platform : plugin.getMobilePlatformRegistry().getAllPlatforms())
			{
				if (valueOf(platform.getType()) == null)
				{
					new DeployTarget(platform.getType());
				}
			}
		}
	}

	private final String platformArg;

	protected DeployTarget(String platformArg)
	{
		this.platformArg = platformArg;
		targets.add(this);
	}

	/**
	 * The target whose --platform value is this, or null.
	 */
	public static DeployTarget valueOf(String platformArg)
	{
		for (DeployTarget target : targets)
		{
			if (target.platformArg.equals(platformArg))
			{
				return target;
			}
		}
		return null;
	}

	/**
	 * The CLI's --platform value.
	 */
	public String platformArg()
	{
		return platformArg;
	}

	@Override
	public String toString()
	{
		return platformArg;
	}
}
