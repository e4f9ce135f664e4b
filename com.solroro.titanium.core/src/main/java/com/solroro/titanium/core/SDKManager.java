package com.solroro.titanium.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Keeps one shared locator per SDK kind and tells listeners when an SDK kind changes.
 */
public class SDKManager
{
	/**
	 * Told when the SDKs of one kind may have changed.
	 */
	public interface SDKChangeListener
	{
		void sdkChanged(Class<? extends SDKLocator> locatorClass);
	}

	private final Map<Class<? extends SDKLocator>, SDKLocator> instances = new HashMap<Class<? extends SDKLocator>, SDKLocator>();
	private final List<SDKChangeListener> listeners = new CopyOnWriteArrayList<SDKChangeListener>();

	/**
	 * The shared locator of this kind, made with its no-argument constructor on first use; null if
	 * it can't be made.
	 */
	public synchronized SDKLocator getInstance(Class<? extends SDKLocator> locatorClass)
	{
		SDKLocator locator = instances.get(locatorClass);
		if (locator == null)
		{
			try
			{
				locator = locatorClass.getConstructor().newInstance();
				instances.put(locatorClass, locator);
			}
			catch (ReflectiveOperationException e)
			{
				log(e);
			}
		}
		return locator;
	}

	/**
	 * A new locator of this kind for the given SDK folder (not shared); null if it can't be made.
	 */
	public SDKLocator getSDKLocator(Class<? extends SDKLocator> locatorClass, IPath sdkPath)
	{
		try
		{
			return locatorClass.getConstructor(IPath.class).newInstance(sdkPath);
		}
		catch (ReflectiveOperationException e)
		{
			log(e);
			return null;
		}
	}

	/**
	 * Drops the shared locator of this kind, so the next {@link #getInstance(Class)} looks again, and
	 * tells the listeners.
	 */
	public void update(Class<? extends SDKLocator> locatorClass)
	{
		synchronized (this)
		{
			instances.remove(locatorClass);
		}
		for (SDKChangeListener listener : listeners)
		{
			listener.sdkChanged(locatorClass);
		}
	}

	/**
	 * Updates the locator kind whenever the given instance preference (the SDK folder) changes.
	 */
	public void registerPrefKey(final Class<? extends SDKLocator> locatorClass, String pluginId, final String prefKey)
	{
		InstanceScope.INSTANCE.getNode(pluginId).addPreferenceChangeListener(
				new IEclipsePreferences.IPreferenceChangeListener()
				{
					public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
					{
						if (prefKey.equals(event.getKey()))
						{
							update(locatorClass);
						}
					}
				});
	}

	public void addSDKChangeListener(SDKChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removeSDKChangeListener(SDKChangeListener listener)
	{
		listeners.remove(listener);
	}

	private static void log(Throwable e)
	{
		TitaniumCorePlugin.getDefault().getLog()
				.log(new Status(IStatus.ERROR, TitaniumCorePlugin.PLUGIN_ID, e.getMessage(), e));
	}
}
