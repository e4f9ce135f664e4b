package com.solroro.titanium.core.cli;

import java.util.ArrayList;
import java.util.List;

// Placeholder for the core type being written elsewhere; drop on merge.
public class DeployTarget
{
	public static final List<DeployTarget> targets = new ArrayList<DeployTarget>();

	public static final DeployTarget IOS = new DeployTarget("ios"); //$NON-NLS-1$
	public static final DeployTarget IPHONE = new DeployTarget("iphone"); //$NON-NLS-1$
	public static final DeployTarget IPAD = new DeployTarget("ipad"); //$NON-NLS-1$
	public static final DeployTarget ANDROID = new DeployTarget("android"); //$NON-NLS-1$
	public static final DeployTarget BLACKBERRY = new DeployTarget("blackberry"); //$NON-NLS-1$
	public static final DeployTarget MOBILE_WEB = new DeployTarget("mobileweb"); //$NON-NLS-1$

	private final String platformArg;

	private DeployTarget(String platformArg)
	{
		this.platformArg = platformArg;
		targets.add(this);
	}

	public static synchronized DeployTarget valueOf(String platformArg)
	{
		for (DeployTarget target : targets)
		{
			if (target.platformArg.equals(platformArg))
			{
				return target;
			}
		}
		return new DeployTarget(platformArg);
	}

	public String platformArg()
	{
		return platformArg;
	}
}
