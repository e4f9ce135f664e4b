package com.solroro.titanium.core.documentation;

import com.solroro.titanium.core.SDKLocator;
import com.solroro.titanium.core.SDKManager;
import com.solroro.titanium.core.TitaniumCorePlugin;

/**
 * Listens to the SDK manager and tells the listener when the SDKs of one locator kind change.
 */
public class SDKListenerProxy implements SDKManager.SDKChangeListener
{
	private final SDKManager.SDKChangeListener listener;
	private final Class<? extends SDKLocator> locatorClass;

	public SDKListenerProxy(SDKManager.SDKChangeListener listener, Class<? extends SDKLocator> locatorClass)
	{
		this.listener = listener;
		this.locatorClass = locatorClass;
		TitaniumCorePlugin.getDefault().getSDKManager().addSDKChangeListener(this);
	}

	public void sdkChanged(Class<? extends SDKLocator> changed)
	{
		if (locatorClass.equals(changed))
		{
			listener.sdkChanged(changed);
		}
	}
}
