package com.solroro.titanium.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

import com.solroro.titanium.core.tiapp.TiAppModelUtil;
import com.solroro.titanium.core.tiapp.TiManifestModel;

/**
 * A Titanium project folder, read through its tiapp.xml and manifest files.
 */
public class TitaniumProject
{
	private static final String TIAPP_XML = "tiapp.xml"; //$NON-NLS-1$
	private static final String MANIFEST = "manifest"; //$NON-NLS-1$

	private final IProject project;
	private final File folder;
	private ITiAppModel tiAppModel;
	private final List<ProvisioningProfile> iPhoneProvisioningProfiles = new CopyOnWriteArrayList<ProvisioningProfile>();

	public TitaniumProject(IProject project)
	{
		this.project = project;
		this.folder = project.getLocation() == null ? null : project.getLocation().toFile();
	}

	/**
	 * @param folder
	 *            a project folder outside the workspace
	 */
	public TitaniumProject(File folder)
	{
		this.project = null;
		this.folder = folder;
	}

	/**
	 * @return the project, or null for a folder
	 */
	public IProject getProject()
	{
		return project;
	}

	/**
	 * @return the tiapp.xml model, read once, or null when the file is missing
	 */
	public synchronized ITiAppModel getTiAppModel()
	{
		if (tiAppModel == null && folder != null)
		{
			try
			{
				tiAppModel = TiModelFactory.createTiAppModel(new File(folder, TIAPP_XML));
			}
			catch (FileNotFoundException e)
			{
				return null;
			}
		}
		return tiAppModel;
	}

	/**
	 * Reads tiapp.xml again on the next call.
	 */
	public synchronized void reload()
	{
		tiAppModel = null;
	}

	public String getAppID()
	{
		return getValue(TiElementDefinition.ID);
	}

	public String getAppName()
	{
		return getValue(TiElementDefinition.NAME);
	}

	public String getGUID()
	{
		return getValue(TiElementDefinition.GUID);
	}

	public String getVersion()
	{
		return getValue(TiElementDefinition.VERSION);
	}

	public String getSDKVersion()
	{
		return getValue(TiElementDefinition.SDK_VERSION);
	}

	/**
	 * @return the application type of the manifest (<code>#type</code>), else "desktop" or "mobile" from tiapp.xml, or
	 *         null when there is neither
	 */
	public String getType()
	{
		String type = getManifestValue('#' + "type"); //$NON-NLS-1$
		if (type != null)
		{
			return type;
		}
		ITiAppModel model = getTiAppModel();
		if (model == null)
		{
			return null;
		}
		return TiAppModelUtil.isDesktopModel(model) ? "desktop" : "mobile"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the value of a key of a module project's manifest ("moduleid", "version", "platform"), or null
	 */
	public String getManifestModuleValue(String key)
	{
		return getManifestValue(key);
	}

	/**
	 * @return "universal" for iPhone and iPad targets, "ipad", "iphone", or an empty string
	 */
	public String getDeviceFamily()
	{
		if (isUniversalDeployTarget())
		{
			return "universal"; //$NON-NLS-1$
		}
		if (isIPadDeployTarget())
		{
			return "ipad"; //$NON-NLS-1$
		}
		return isIPhoneDeployTarget() ? "iphone" : ""; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isUniversalDeployTarget()
	{
		return isIPhoneDeployTarget() && isIPadDeployTarget();
	}

	public boolean isIPhoneDeployTarget()
	{
		ITiAppModel model = getTiAppModel();
		return model != null && TiAppModelUtil.isIPhoneDeployTarget(model);
	}

	public boolean isIPadDeployTarget()
	{
		ITiAppModel model = getTiAppModel();
		return model != null && TiAppModelUtil.isIPadDeployTarget(model);
	}

	public boolean isAndroidDeployTarget()
	{
		ITiAppModel model = getTiAppModel();
		return model != null && TiAppModelUtil.isAndroidDeployTarget(model);
	}

	public boolean isBlackBerryDeployTarget()
	{
		ITiAppModel model = getTiAppModel();
		return model != null && TiAppModelUtil.isBlackBerryDeployTarget(model);
	}

	/**
	 * @return an iOS signing setting of the project (a persistent project property), or null
	 */
	public String getIPhoneAttribute(String name)
	{
		try
		{
			return (project == null) ? null : project.getPersistentProperty(iphoneKey(name));
		}
		catch (CoreException e)
		{
			TitaniumCorePlugin.getDefault().getLog().log(e.getStatus());
			return null;
		}
	}

	/**
	 * Stores an iOS signing setting of the project (a persistent project property).
	 */
	public void setIPhoneAttribute(String name, String value)
	{
		try
		{
			if (project != null)
			{
				project.setPersistentProperty(iphoneKey(name), value);
			}
		}
		catch (CoreException e)
		{
			TitaniumCorePlugin.getDefault().getLog().log(e.getStatus());
		}
	}

	/**
	 * Adds a provisioning profile file the user picked for this project.
	 */
	public void addIPhoneProvisioningProfile(ProvisioningProfile profile)
	{
		iPhoneProvisioningProfiles.add(profile);
	}

	/**
	 * The provisioning profiles added to this project object.
	 */
	public List<ProvisioningProfile> getIPhoneProvisioningProfiles()
	{
		return iPhoneProvisioningProfiles;
	}

	/**
	 * The provisioning profiles of that type added to this project object.
	 */
	public List<ProvisioningProfile> getIPhoneProvisioningProfiles(ProvisioningProfile.ProvisioningProfileType type)
	{
		List<ProvisioningProfile> profiles = new ArrayList<ProvisioningProfile>();
		for (ProvisioningProfile profile : iPhoneProvisioningProfiles)
		{
			if (profile.getType() == type)
			{
				profiles.add(profile);
			}
		}
		return profiles;
	}

	private static QualifiedName iphoneKey(String name)
	{
		return new QualifiedName(TitaniumCorePlugin.PLUGIN_ID, "iphone." + name); //$NON-NLS-1$
	}

	private String getValue(TiElementDefinition definition)
	{
		ITiAppModel model = getTiAppModel();
		return (model == null) ? null : model.getValue(definition, null);
	}

	private String getManifestValue(String key)
	{
		try
		{
			return (folder == null) ? null : TiModelFactory.createTiManifestModel(new File(folder, MANIFEST))
					.getValue(key);
		}
		catch (FileNotFoundException e)
		{
			return null;
		}
	}
}
