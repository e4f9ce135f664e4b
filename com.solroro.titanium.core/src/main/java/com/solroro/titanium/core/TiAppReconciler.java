package com.solroro.titanium.core;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiManifestModel;

/**
 * Checks a tiapp.xml model against its manifest and the installed SDKs, and repairs the models in memory. Callers
 * save them.
 */
public final class TiAppReconciler
{
	private TiAppReconciler()
	{
	}

	/**
	 * Sets the manifest runtime to the tiapp.xml SDK version when they differ.
	 * 
	 * @param manifest
	 *            may be null
	 * @return the problems found and repaired
	 */
	public static List<String> collectAndRepair(ITiAppModel tiApp, TiManifestModel manifest)
	{
		List<String> problems = new ArrayList<String>();
		if (!tiApp.isValid())
		{
			problems.add("tiapp.xml is not a valid Titanium application file"); //$NON-NLS-1$
			return problems;
		}
		String sdkVersion = TiAppModelUtil.getSDKVersion(tiApp);
		if (manifest != null && sdkVersion != null && sdkVersion.length() > 0)
		{
			String runtime = manifest.getModuleValue(TiManifestModel.MODULE.RUNTIME);
			if (!sdkVersion.equals(runtime))
			{
				manifest.setModuleValue(TiManifestModel.MODULE.RUNTIME, sdkVersion);
				problems.add(MessageFormat.format("The manifest runtime {0} was set to the tiapp.xml SDK version {1}", //$NON-NLS-1$
						runtime, sdkVersion));
			}
		}
		return problems;
	}

	/**
	 * Sets the tiapp.xml SDK version to the project SDK when no installed SDK has it, then reconciles the manifest.
	 * 
	 * @param manifest
	 *            may be null
	 * @param projectSDK
	 *            the SDK the project resolves to; may be null
	 * @return the problems found and repaired
	 */
	public static List<String> collectAndRepair(ITiAppModel tiApp, TiManifestModel manifest,
			List<SDKEntity> availableSDKs, SDKEntity projectSDK)
	{
		List<String> problems = new ArrayList<String>();
		String sdkVersion = TiAppModelUtil.getSDKVersion(tiApp);
		if (tiApp.isValid() && projectSDK != null && !hasVersion(availableSDKs, sdkVersion))
		{
			tiApp.setValue(TiElementDefinition.SDK_VERSION, projectSDK.getVersion());
			problems.add(MessageFormat.format("The SDK version {0} is not installed; it was set to {1}", sdkVersion, //$NON-NLS-1$
					projectSDK.getVersion()));
		}
		problems.addAll(collectAndRepair(tiApp, manifest));
		return problems;
	}

	private static boolean hasVersion(List<SDKEntity> sdks, String version)
	{
		if (sdks != null)
		{
			for (SDKEntity sdk : sdks)
			{
				if (sdk.getVersion().equals(version))
				{
					return true;
				}
			}
		}
		return false;
	}
}
