package com.solroro.titanium.mobile.util;

import com.solroro.titanium.core.ITiAppModel;
import com.solroro.titanium.core.ITiModule;
import com.solroro.titanium.core.acs.ACSManager;
import com.solroro.titanium.core.mobile.MobileSDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKTools;
import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiModuleElement;
import com.solroro.titanium.core.tiapp.TiModuleElementUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.CollectionsUtil;
import com.aptana.core.util.ObjectUtil;
import com.aptana.core.util.VersionUtil;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;

public class MobileModulesUtil
{

	/**
	 * ACS ID
	 */
	private static final String TI_CLOUD = "ti.cloud"; //$NON-NLS-1$

	/**
	 * ACS Version
	 */
	private static final String TI_CLOUD_DEFAULT_VERSION = "2.0.0"; //$NON-NLS-1$

	/**
	 * Returns false, after logging, when the SDK of the app cannot be resolved.
	 */
	public static boolean enableACSModule(ITiAppModel appModel)
	{
		try
		{
			String sdkVersion = TiAppModelUtil.getSDKVersion(appModel);
			MobileSDKEntity sdkEntity = (MobileSDKEntity) TitaniumMobileSDKTools.getSDKEntity(sdkVersion);
			return doEnableACSModule(appModel, sdkEntity);
		}
		catch (CoreException ce)
		{
			IdeLog.logError(MobilePlugin.getDefault(), "Error injecting the ti.cloud module into the tiapp model", ce); //$NON-NLS-1$
			return false;
		}
	}

	protected static boolean doEnableACSModule(ITiAppModel appModel, MobileSDKEntity sdkEntity) throws CoreException
	{
		if (sdkEntity == null || appModel == null)
		{
			return false;
		}

		// Works on a copy, so the model changes only through setModules.
		Set<TiModuleElement> modules = new HashSet<TiModuleElement>(appModel.getModules());
		for (TiModuleElement element : modules)
		{
			// If ti.cloud is already present for any platform, nothing is added.
			if (TI_CLOUD.equals(element.getID()))
			{
				// TODO Warn user that they already have added ti.cloud module!
				return false;
			}
		}
		// Verify that the platform sdk is even compatible with ACS!
		if (!ACSManager.isACSCompatibleWithSDK(sdkEntity))
		{
			IdeLog.logWarning(
				MobilePlugin.getDefault(),
				"An attempt was made to set ACS on a project with an incompatible SDK", "com.solroro.titanium.mobile/debug"); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		Map<String, ITiModule> availableModules = sdkEntity.getModules();
		ITiModule availableTiCloudModule = availableModules.get(TI_CLOUD);
		Set<TiModuleElement> moduleElements = null;
		// Elements bundled with the SDK win. Otherwise a single commonjs element at the default
		// version is added.
		if (availableTiCloudModule != null)
		{
			moduleElements = TiModuleElementUtil.createModuleElements(availableTiCloudModule, sdkEntity.getVersion(),
				true, true);

		}
		else
		{
			// Couldn't find the module, just add it w/ default versions
			TiModuleElement tiCloudElement = new TiModuleElement(TI_CLOUD, TI_CLOUD_DEFAULT_VERSION, "commonjs"); //$NON-NLS-1$
			moduleElements = new HashSet<TiModuleElement>();
			moduleElements.add(tiCloudElement);
		}
		modules.addAll(moduleElements);

		return appModel.setModules(modules);
	}

	/**
	 * Returns false on a null model, an unresolvable SDK or an id already present. moduleId must
	 * not be null when the app already has modules.
	 */
	public static boolean addModule(ITiAppModel appModel, String moduleId, String moduleVersion, String... platforms)
	{
		if (appModel == null)
		{
			return false;
		}
		String sdkVersion = TiAppModelUtil.getSDKVersion(appModel);
		MobileSDKEntity sdkEntity = null;
		try
		{
			sdkEntity = (MobileSDKEntity) TitaniumMobileSDKTools.getSDKEntity(sdkVersion);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}

		if (sdkEntity == null)
		{
			return false;
		}

		Set<TiModuleElement> modules = new HashSet<TiModuleElement>(appModel.getModules());
		for (TiModuleElement element : modules)
		{
			if (moduleId.equals(element.getID()))
			{
				// TODO Warn user that they already have added this module!
				return false;
			}
		}

		Map<String, ITiModule> availableModules = sdkEntity.getModules();
		ITiModule availableTiCloudModule = availableModules.get(moduleId);
		Set<TiModuleElement> moduleElements = null;
		// With no platforms given, nothing is added and the modules are set back unchanged.
		if (availableTiCloudModule == null)
		{
			// Couldn't find the module, just add it w/ the given version for each platform
			moduleElements = new HashSet<TiModuleElement>();
			for (String platform : platforms)
			{
				moduleElements.add(new TiModuleElement(moduleId, moduleVersion, platform));
			}
		}
		else
		{
			// When the SDK ships the module, moduleVersion and platforms are ignored.
			moduleElements = TiModuleElementUtil.createModuleElements(availableTiCloudModule, sdkEntity.getVersion(),
				true, true);
		}
		modules.addAll(moduleElements);

		return appModel.setModules(modules);
	}

	public static boolean isModuleAvailable(ITiAppModel appModel, String moduleId, String moduleVersion, String... platforms)
	{
		if (appModel == null)
		{
			return false;
		}
		String sdkVersion = TiAppModelUtil.getSDKVersion(appModel);
		MobileSDKEntity sdkEntity = null;
		try
		{
			sdkEntity = (MobileSDKEntity) TitaniumMobileSDKTools.getSDKEntity(sdkVersion);
		}
		catch (CoreException e)
		{
			IdeLog.logError(MobilePlugin.getDefault(), e);
		}
		// A failed SDK lookup passes null, which yields false.
		return isModuleAvailable(sdkEntity, moduleId, moduleVersion, platforms);
	}

    public static boolean isModuleAvailable(MobileSDKEntity sdkEntity, String moduleId, String moduleVersion, String... platforms)
    {
        if(sdkEntity == null)
            return false;

        Map<String, ITiModule> moduleMap = sdkEntity.getModules();
        Collection<ITiModule> moduleCollection = moduleMap.values();

        // Only the first module with a matching id decides the result.
        for(ITiModule module : moduleCollection)
        {
            // For every module, check the ID, version and platforms
            if(ObjectUtil.areEqual(module.getID(), moduleId))
            {
                // Takes the first version the collection yields and fails if it is empty.
                String moduleVer = (String) module.getAllAvailableVersions().iterator().next();
                // compare versions: 0 == equal, >0 = 1st version is greater, <0 = 1st version is smaller
                boolean doesAppSupportModuleVersion = VersionUtil.compareVersions(moduleVer, moduleVersion, false) > -1;
                // An empty platforms list always passes.
                boolean doesAppSupportModulePlatforms = module.getAllAvailablePlatforms().containsAll(CollectionsUtil.newList(platforms));

                IdeLog.logInfo(MobilePlugin.getDefault(),
                        MessageFormat.format(
                                "Module check for {0}: version: {1} platform: {2}", //$NON-NLS-1$
                                moduleId,
                                doesAppSupportModuleVersion,
                                doesAppSupportModulePlatforms));

                if(doesAppSupportModuleVersion && doesAppSupportModulePlatforms)
                    return true;
                else
                    return false;
            }
        }

		return false;
	}

	/**
	 * Returns the latest module version from the available modules in the supplied module. This function will filter
	 * modules based on currentSDK and platform parameters if they are given.
	 * 
	 * @param moduleItem
	 *            The module item from which to get latest version
	 * @param platform
	 *            Optional, used to filter.
	 * @param currentSDK
	 *            Optional, used to filter.
	 * @return Latest module version
	 */
	public static String getLatestAvailableVersion(ITiModule moduleItem, String platform, String currentSDK)
	{
		if (moduleItem == null)
		{
			return ""; //$NON-NLS-1$
		}
		// Returns the first version the set yields. Nothing is compared here, so the set's order
		// decides what counts as latest. An empty string means no module or no versions.
		Set<String> availableVersions = moduleItem.getAvailableVersions(platform, currentSDK);
		if (!CollectionsUtil.isEmpty(availableVersions))
		{
			return availableVersions.iterator().next();
		}
		return ""; //$NON-NLS-1$
	}

}
