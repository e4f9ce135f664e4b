package com.solroro.titanium.core;

// Placeholder for the core type being written elsewhere; drop on merge.
public interface TitaniumConstants
{
	String DEPLOYMENT_TARGET_DEVICE_XPATH_PREFIX = "/ti:app/deployment-targets/target[@device="; //$NON-NLS-1$
	String ANDROID_NAME = "Android"; //$NON-NLS-1$
	String BLACKBERRY_NAME = "BlackBerry"; //$NON-NLS-1$
}
