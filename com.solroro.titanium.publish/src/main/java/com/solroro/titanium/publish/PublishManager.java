package com.solroro.titanium.publish;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.core.util.IConfigurationElementProcessor;
import com.aptana.core.util.StringUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;

/**
 * The publish manager loads all the publish types defined in the extension point and builds a list of publish targets.
 */
public class PublishManager
{
	// constants for the custom extension point
	private static final String EXTENSION_POINT_ID_TYPE = "publishProviders"; //$NON-NLS-1$
	private static final String ELEMENT_PROVIDER = "provider"; //$NON-NLS-1$
	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	// secure pref node for this plugin
	private static final String SECURE_PREF_NODE = "/com/solroro/titanium/publish"; //$NON-NLS-1$

	// keys for storing the publish targets in the secure preferences
	private static final String APP_STORES_LIST = "APP_STORES_LIST"; //$NON-NLS-1$
	private static final String APP_STORE_TYPE = "APP_STORE_TYPE"; //$NON-NLS-1$

	private Map<String, PublishTypeProvider> publishProviderMap;
	private Set<IPublishTarget> publishTargets;

	/**
	 * PublishManager constructor
	 */
	PublishManager()
	{
		publishProviderMap = new HashMap<String, PublishTypeProvider>();
		publishTargets = new LinkedHashSet<IPublishTarget>();

		// Types must be registered before targets load, because loading walks the registered types
		// to find their preference nodes and resolves each stored target's type through this map.
		loadPublishTypes();
		loadPublishTargetsData();
	}

	/**
	 * Adds a publish target and saves it
	 * 
	 * @param name
	 * @param properties
	 * @param typeId
	 * @throws PublishException
	 * @return
	 */
	public IPublishTarget addPublishTarget(final String name, final Map<String, String> properties, String typeId)
			throws PublishException
	{
		// A null result (unknown type, or properties rejected by the type) is returned without
		// writing anything to secure storage.
		IPublishTarget publishTarget = doAddPublishTarget(name, properties, typeId);

		if (publishTarget != null)
		{
			savePublishTargetData(publishTarget);
		}

		return publishTarget;
	}

	/**
	 * Updates a publish target
	 * 
	 * @param publishTarget
	 * @param properties
	 * @throws PublishException 
	 */
	public void updatePublishTarget(final IPublishTarget publishTarget, final Map<String, String> properties)
			throws PublishException
	{
		IPublishType type = getPublishType(publishTarget.getType());

		if (type != null)
		{
			// validate the properties
			IPublishTarget updatedAppStore = type.createPublishTarget(publishTarget.getName(), properties);

			// The target built above only checks the new properties and is then discarded; the
			// existing instance is updated in place rather than replaced in the set.
			if (updatedAppStore != null)
			{
				// update the app store
				publishTarget.updateProperties(properties);

				// save the app store
				savePublishTargetData(publishTarget);
			}
		}
	}

	/**
	 * Removes a publish target.
	 * 
	 * @param publishTarget
	 */
	public void deletePublishTarget(final IPublishTarget publishTarget)
	{
		// remove the app store
		publishTargets.remove(publishTarget);

		IPublishType publishType = getPublishType(publishTarget.getType());
		// An unregistered type gives a null publish type, and the root publish node is used
		// instead.
		ISecurePreferences prefs = getSecurePreferences(publishType);

		// remove the app store from the list
		try
		{
			// The list is rewritten from the in-memory set after the removal, so the deleted name
			// no longer appears in it.
			savePublishTargetsList(prefs);
		}
		catch (StorageException e)
		{
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), "Failed to save the publish target data", e); //$NON-NLS-1$
		}

		// clear out the credentials
		String name = publishTarget.getName();
		// Each target's entries live in a child node named by the decimal hash of its name, e.g.
		// the name "a" maps to node "97". Loading and saving derive the node the same way.
		ISecurePreferences appStorePrefs = prefs.node(String.valueOf(name.hashCode()));
		appStorePrefs.removeNode();

		try
		{
			// The removal is only persisted once flushed. A failed flush is logged, and the
			// in-memory removal still stands.
			prefs.flush();
		}
		catch (IOException e)
		{
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), e);
		}
	}

	/**
	 * Gets all the publish types that could be loaded
	 * 
	 * @return
	 */
	public List<IPublishType> getAllPublishTypes()
	{
		Collection<PublishTypeProvider> typeProviders = publishProviderMap.values();
		List<IPublishType> types = new ArrayList<IPublishType>();

		for (PublishTypeProvider provider : typeProviders)
		{
			// The first call instantiates the provider class; a provider whose class fails to load
			// yields null and is left out.
			IPublishType type = provider.getType();

			if (type != null)
			{
				types.add(type);
			}
		}

		return types;
	}

	/**
	 * Gets the publish type by name.
	 * 
	 * @return
	 */
	public IPublishType getPublishType(String type)
	{
		PublishTypeProvider publishTypeProvider = publishProviderMap.get(type);
		return (publishTypeProvider != null) ? publishTypeProvider.getType() : null;
	}

	/**
	 * Gets the publish targets of the given type.
	 * 
	 * @return
	 */
	public List<IPublishTarget> getPublishTargets(String typeId)
	{
		// A null or empty id gives an immutable empty list. Otherwise a new list is returned, in
		// the insertion order of the targets.
		if (StringUtil.isEmpty(typeId))
		{
			return Collections.emptyList();
		}

		List<IPublishTarget> result = new ArrayList<IPublishTarget>();

		for (IPublishTarget publishTarget : publishTargets)
		{
			if (typeId.equals(publishTarget.getType()))
			{
				result.add(publishTarget);
			}
		}

		return result;
	}

	/**
	 * Gets a list of publish targets associated with the type and who's name matches targetName
	 * 
	 * @param typeId
	 * @param targetName
	 * @return
	 */
	public List<IPublishTarget> getPublishTargets(String typeId, String targetName)
	{
		// Both the type and the name must be non-empty, or an immutable empty list is returned.
		if (StringUtil.isEmpty(typeId) || StringUtil.isEmpty(targetName))
		{
			return Collections.emptyList();
		}

		List<IPublishTarget> result = new ArrayList<IPublishTarget>();

		for (IPublishTarget publishTarget : publishTargets)
		{
			if (typeId.equals(publishTarget.getType()))
			{
				if (targetName.equals(publishTarget.getName()))
				{
					result.add(publishTarget);
				}
			}
		}

		return result;
	}

	/**
	 * Adds a publish target but does not save the data in the secure preferences.
	 * 
	 * @param name
	 * @param properties
	 * @param typeId
	 * @return
	 * @throws PublishException
	 */
	private IPublishTarget doAddPublishTarget(final String name, final Map<String, String> properties, String typeId)
			throws PublishException
	{
		// look up the publish type
		IPublishType type = getPublishType(typeId);
		IPublishTarget publishTarget = null;

		if (type != null)
		{
			// validate the properties
			publishTarget = type.createPublishTarget(name, properties);

			// A null result means the type rejected the properties. The set keeps insertion order
			// and ignores a target equal to one already held (same name and properties).
			if (publishTarget != null)
			{
				// add the app store to our array
				publishTargets.add(publishTarget);
			}
		}

		return publishTarget;
	}

	/**
	 * Loads the types from the extension point and registers them by their id.
	 */
	private void loadPublishTypes()
	{
		EclipseUtil.processConfigurationElements(TitaniumPublishPlugin.PLUGIN_ID, EXTENSION_POINT_ID_TYPE,
				new IConfigurationElementProcessor()
				{
					@Override
					public void processElement(IConfigurationElement element)
					{
						String name = element.getName();

						if (ELEMENT_PROVIDER.equals(name))
						{
							String typeId = element.getAttribute(ATTR_ID);

							// A provider lacking an id, a class, or at least one supportedPlatform
							// child is skipped without logging.
							if (StringUtil.isEmpty(typeId))
							{
								return;
							}

							String classStr = element.getAttribute(ATTR_CLASS);

							if (StringUtil.isEmpty(classStr))
							{
								return;
							}

							// ensure that we have supported platforms
							IConfigurationElement[] supportedPlatforms = element.getChildren("supportedPlatform"); //$NON-NLS-1$

							if (ArrayUtil.isEmpty(supportedPlatforms))
							{
								return;
							}

							// The class is not instantiated here; that is deferred to the first
							// getType call.
							PublishTypeProvider provider = new PublishTypeProvider(element);
							// A later provider with the same id replaces an earlier one.
							publishProviderMap.put(typeId, provider);
						}
					}

					@Override
					public Set<String> getSupportElementNames()
					{
						return CollectionsUtil.newSet(ELEMENT_PROVIDER);
					}
				});
	}

	/**
	 * Loads the app store data from the encrypted preferences.
	 */
	private void loadPublishTargetsData()
	{
		try
		{
			// cycle through all the publish types and load their credentials
			for (IPublishType publishType : getAllPublishTypes())
			{
				ISecurePreferences prefs = getSecurePreferences(publishType);

				// Names are stored comma-separated, e.g. "a,b" loads targets "a" and "b". A
				// missing key defaults to the empty string.
				String list = prefs.get(APP_STORES_LIST, ""); //$NON-NLS-1$
				List<String> names = StringUtil.tokenize(list, ","); //$NON-NLS-1$

				for (String name : names)
				{
					ISecurePreferences appPrefs = prefs.node(String.valueOf(name.hashCode()));
					Map<String, String> properties = new HashMap<String, String>();

					for (String key : appPrefs.keys())
					{
						// The type entry is stored beside the credentials but is passed
						// separately, not as a property.
						if (!APP_STORE_TYPE.equals(key))
						{
							properties.put(key, appPrefs.get(key, "")); //$NON-NLS-1$
						}
					}

					String type = appPrefs.get(APP_STORE_TYPE, ""); //$NON-NLS-1$

					// A target whose stored data is rejected is logged and skipped, so the
					// remaining targets still load.
					try
					{
						doAddPublishTarget(name, properties, type);
					}
					catch (PublishException e)
					{
						IdeLog.logError(TitaniumPublishPlugin.getDefault(), e);
					}
				}
			}
		}
		catch (StorageException e)
		{
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), "Failed to load the publish target data", e); //$NON-NLS-1$
		}
	}

	/**
	 * Saves all the publish targets for the current publish type
	 * 
	 * @param publishTarget
	 */
	private void savePublishTargetData(IPublishTarget publishTarget)
	{
		IPublishType publishType = getPublishType(publishTarget.getType());
		ISecurePreferences prefs = getSecurePreferences(publishType);

		try
		{
			// update list
			savePublishTargetsList(prefs);

			// now update the credentials of the app store
			String name = publishTarget.getName();
			ISecurePreferences appStorePrefs = prefs.node(String.valueOf(name.hashCode()));
			Map<String, String> properties = publishTarget.getProperties();

			for (String key : properties.keySet())
			{
				// Each property is written encrypted. Keys dropped from the map are not removed
				// from the node.
				appStorePrefs.put(key, properties.get(key), true);
			}

			// The type is written after the properties, so a property with this key cannot
			// override it.
			appStorePrefs.put(APP_STORE_TYPE, publishTarget.getType(), true);

			try
			{
				// Nothing is persisted until the flush. A flush failure is only logged.
				prefs.flush();
			}
			catch (IOException e)
			{
				IdeLog.logError(TitaniumPublishPlugin.getDefault(), e);
			}
		}
		catch (StorageException e)
		{
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), "Failed to save the publish target data", e); //$NON-NLS-1$
		}
	}

	/**
	 * Update a list of the publish targets in the secure storage
	 * 
	 * @param prefs
	 * @throws StorageException
	 */
	private void savePublishTargetsList(ISecurePreferences prefs) throws StorageException
	{
		// store the list of app stores for the current app store type
		Set<String> names = new LinkedHashSet<String>();

		// Duplicate names collapse to one entry, and the first-seen order is kept.
		for (IPublishTarget store : publishTargets)
		{
			// TODO: Assert that the app store type matches our selected app store type
			names.add(store.getName());
		}

		// The name list is stored unencrypted; only the per-target entries are encrypted.
		prefs.put(APP_STORES_LIST, StringUtil.join(",", names), false); //$NON-NLS-1$
	}

	/**
	 * Gets the secure preferences node for the publish type. A null app store type will return the root app store
	 * secure preference node.
	 * 
	 * @param type
	 * @return
	 */
	private static ISecurePreferences getSecurePreferences(IPublishType type)
	{
		ISecurePreferences root = SecurePreferencesFactory.getDefault();
		ISecurePreferences node = root.node(SECURE_PREF_NODE);

		if (type != null)
		{
			// Each type gets its own child node under the plugin node, named by its publish type
			// name.
			node = node.node(AbstractPublishType.getPublishTypeName(type));
		}

		return node;
	}

	/**
	 * PublishTypeProvider contains all the information to lazily load the provider
	 */
	private static class PublishTypeProvider
	{
		private IPublishType type;
		private IConfigurationElement configElement;

		/**
		 * PublishTypeProvider constructor
		 * 
		 * @param configElement
		 */
		PublishTypeProvider(IConfigurationElement configElement)
		{
			this.configElement = configElement;
		}

		/**
		 * Gets the associated IPublishType
		 * 
		 * @return
		 */
		public IPublishType getType()
		{
			// A failed instantiation leaves the type null, so the next call retries and logs the
			// error again.
			if (type == null)
			{
				String classStr = configElement.getAttribute(ATTR_CLASS);

				try
				{
					type = (IPublishType) configElement.createExecutableExtension(ATTR_CLASS);
				}
				catch (CoreException e)
				{
					IdeLog.logError(TitaniumPublishPlugin.getDefault(), MessageFormat.format(
							"The class {0} does not implement IPublishType.", classStr), e); //$NON-NLS-1$
				}
			}

			return type;
		}
	}
}
