/*
 * Base publish type that is configured from a plug-in extension element. setInitializationData
 * must run first: it keeps the element and reads the id, labels, icon paths, URLs and supported
 * platforms that the getters return. Icons are resolved lazily against the contributing plug-in
 * and then cached, and the wizard banner falls back to a bundled default.
 * createPublishLaunchConfiguration turns a wizard model map into a launch configuration working
 * copy, then applies packager settings taken from the model's platform component.
 */
package com.solroro.titanium.publish;

import com.solroro.titanium.core.TitaniumProject;
import com.solroro.titanium.mobile.android.AndroidDistributionConfiguration;
import com.solroro.titanium.mobile.iphone.IOSConfiguration;
import com.solroro.titanium.mobileweb.core.MobileWebPackageConfiguration;
import com.solroro.titanium.mobile.ui.IPlatformConfigurationComponent;
import com.solroro.titanium.mobile.ui.android.launch.AndroidLaunchConfigurationUtil;
import com.solroro.titanium.mobile.ui.iphone.launch.IOSLaunchConfigurationUtil;
import com.solroro.titanium.mobileweb.ui.launch.MobileWebPackagerUtil;
import com.solroro.titanium.publish.ui.RegisterPublishTargetDialog;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.FileUtil;
import com.aptana.core.util.IOUtil;
import com.aptana.core.util.StringUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractPublishType implements IPublishType, IExecutableExtension
{
	/**
	 * Path inside this plug-in, used by getWizardIcon when the extension gives no wizard_icon
	 * attribute.
	 */
	private static final String IMG_DEFAULT_WIZARD_ICON = "icons/full/wizban/appStoreDeploy.png"; //$NON-NLS-1$

	private static final String ATTR_ID = "id"; //$NON-NLS-1$
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	private static final String ATTR_DESC = "description"; //$NON-NLS-1$
	private static final String ATTR_ICON = "icon"; //$NON-NLS-1$
	private static final String ATTR_URL = "url"; //$NON-NLS-1$
	private static final String ATTR_WIZARD_ICON = "wizard_icon"; //$NON-NLS-1$
	private static final String ATTR_CREATE_URL = "createPublishTargetUrl"; //$NON-NLS-1$
	private static final String ATTR_PREFERENCE_PAGE_ID = "preferencePageId"; //$NON-NLS-1$
	private static final String ATTR_REGISTER_APP_STORE_DIALOG = "registerPublishTargetDialog"; //$NON-NLS-1$

	private String id;
	private String name;
	private String description;
	private String iconName;
	private String wizardIconName;
	private String createPublishTargetUrl;
	private String preferencePageId;
	private String url;
	/**
	 * getSupportedPlatforms returns this same list, so any change a caller makes to it is seen by
	 * this type.
	 */
	private List<PlatformType> supportedPlatforms = new ArrayList<PlatformType>();

	private ImageDescriptor iconImageDescriptor;
	private ImageDescriptor wizardIconImageDescriptor;

	/**
	 * Kept after initialization so icons and the dialog class can be resolved on demand; every
	 * method that uses it needs setInitializationData to have run.
	 */
	private IConfigurationElement config;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getUrl()
	{
		return url;
	}

	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
		throws CoreException
	{
		this.config = config;
		this.id = config.getAttribute(ATTR_ID);
		this.name = config.getAttribute(ATTR_NAME);
		this.description = config.getAttribute(ATTR_DESC);
		this.iconName = config.getAttribute(ATTR_ICON);
		this.wizardIconName = config.getAttribute(ATTR_WIZARD_ICON);
		this.createPublishTargetUrl = config.getAttribute(ATTR_CREATE_URL);
		this.preferencePageId = config.getAttribute(ATTR_PREFERENCE_PAGE_ID);
		this.url = config.getAttribute(ATTR_URL);

		// Clearing first stops a repeated initialization from adding each platform twice.
		this.supportedPlatforms.clear();
		IConfigurationElement[] supportedPlatforms = config.getChildren(ELEMENT_SUPPORTED_PLATFORM);
		if (!ArrayUtil.isEmpty(supportedPlatforms))
		{
			// Matching is by exact enum constant name, so "iOS" is added while "ios" throws
			// IllegalArgumentException and is skipped.
			for (IConfigurationElement platform : supportedPlatforms)
			{
				try
				{
					// Try to convert the string attribute into a PlatformType enumeration
					PlatformType type = PlatformType.valueOf(platform.getAttribute("name")); //$NON-NLS-1$
					if (type != null)
					{
						this.supportedPlatforms.add(type);
					}
				}
				catch (IllegalArgumentException e)
				{
					// If we end up here then the enumeration was invalid, so skip it
				}
			}
		}
	}

	public ImageDescriptor getIcon()
	{
		// The cache is only filled with a non-null descriptor, so a missing icon attribute is
		// checked again on each call and gives null.
		if (iconImageDescriptor != null)
		{
			return iconImageDescriptor;
		}

		if (iconName == null)
		{
			return null;
		}
		iconImageDescriptor = getImageDescriptor(iconName);
		return iconImageDescriptor;
	}
	
	public ImageDescriptor getWizardIcon()
	{
		if (wizardIconImageDescriptor != null)
		{
			return wizardIconImageDescriptor;
		}

		if (wizardIconName == null)
		{
			// Unlike getIcon, this never returns null for a missing attribute; it falls back to
			// the plug-in's default banner.
			wizardIconImageDescriptor = getDefaultWizardIcon();
			return wizardIconImageDescriptor;
		}
		wizardIconImageDescriptor = getImageDescriptor(wizardIconName);
		return wizardIconImageDescriptor;
	}
	
	private ImageDescriptor getImageDescriptor(String icon)
	{
		// The icon path is resolved relative to the plug-in that declared the extension, not to
		// this plug-in.
		IExtension extension = config.getDeclaringExtension();
		String pluginID = extension.getContributor().getName();
		return AbstractUIPlugin.imageDescriptorFromPlugin(pluginID, icon);
	}

	private ImageDescriptor getDefaultWizardIcon()
	{
		return TitaniumPublishPlugin.imageDescriptorFromPlugin("com.solroro.titanium.publish", //$NON-NLS-1$
			IMG_DEFAULT_WIZARD_ICON);
	}

	public String getCreatePublishTargetUrl()
	{
		return createPublishTargetUrl;
	}
	
	public RegisterPublishTargetDialog createRegisterPublishTargetDialog()
	{
		String classStr = config.getAttribute(ATTR_REGISTER_APP_STORE_DIALOG);
		try
		{
			// An absent or empty attribute means the type offers no registration dialog, and
			// callers get null.
			if (StringUtil.isEmpty(classStr))
			{
				return null;
			}
			else
			{
				// Instantiates the class named by the attribute; if creation fails, the error is
				// logged and null is returned.
				return (RegisterPublishTargetDialog) config.createExecutableExtension(ATTR_REGISTER_APP_STORE_DIALOG);
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), MessageFormat.format(
				"The class {0} does not extend RegisterPublishTargetDialog.", classStr), e); //$NON-NLS-1$
				return null;
		}
	}
	
	public List<PlatformType> getSupportedPlatforms()
	{
		return supportedPlatforms;
	}

	public String getPreferencePageID()
	{
		return preferencePageId;
	}

	public static String getPublishTypeName(IPublishType publishType)
    {
		String typeName = publishType.getName();
		// Lower-cases the name and removes every character that is not a letter, digit or
		// underscore, so "App Store" becomes "appstore".
		typeName = typeName.toLowerCase().replaceAll("\\W", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (StringUtil.isEmpty(typeName))
		{
			// A name made only of punctuation or spaces, such as "!!", reduces to "" and is
			// reported as "unknown".
			typeName = "unknown"; //$NON-NLS-1$
		}
	    return typeName;
    }
	
	public ILaunchConfigurationWorkingCopy createPublishLaunchConfiguration(IProject project, Map<String, Object> model)
	{
		TitaniumProject tiProject = new TitaniumProject(project);

		tiProject.getAppID();

		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = launchManager.getLaunchConfigurationType("com.solroro.titanium.publish.launchConfigurationType"); //$NON-NLS-1$

		ILaunchConfigurationWorkingCopy wc = null;
		try
		{
			// If this throws, wc stays null and the method returns null after logging; a failure
			// on a later line returns a partly configured copy instead.
			wc = type.newInstance(null, "Publish Distribution"); //$NON-NLS-1$
			wc.setMappedResources(new IResource[] { project });
			wc.setAttribute(PUBLISH_PROPERTY_TYPE, getId());
			wc.setAttribute("ATTR_PROJECT_NAME", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.debug.core.capture_output", true); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", true); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.debug.ui.private", true); //$NON-NLS-1$

			// Only String and Boolean values are copied into the working copy; values of any other
			// type, including the platform enum and the UI component, are skipped here.
			for (String key : model.keySet())
			{
				Object value = model.get(key);
				if (value instanceof String)
				{
					wc.setAttribute(key, (String) value);
				} else if ( value instanceof Boolean) {
					wc.setAttribute(key, ((Boolean) value).booleanValue());
				}
			}
			
			// The model entry must be a PlatformType or absent. It is stored by its constant name,
			// for example "iOS", not by its localized label.
			PlatformType platformType = (PlatformType) model.get(IPublishType.PUBLISH_PROPERTY_PLATFORM);
			if ( platformType != null ) {
				wc.setAttribute(IPublishType.PUBLISH_PROPERTY_PLATFORM, platformType.name());
			}
			
			Object object = model.get("platform_component"); //$NON-NLS-1$
			// The concrete configuration type decides which packager settings are written; any
			// other type adds nothing beyond the copied model values.
			if ( object instanceof IPlatformConfigurationComponent ) {
				Object configuration = ((IPlatformConfigurationComponent) object).getConfiguration();
				if ( configuration instanceof IOSConfiguration ) {
					IOSLaunchConfigurationUtil.applyPackagerLaunchConfiguration(wc,
						(IOSConfiguration) configuration);
				}
				else if ( configuration instanceof AndroidDistributionConfiguration ) {
					AndroidLaunchConfigurationUtil.applyAndroidPackagerLaunchConfigurationSettings(wc,
						(AndroidDistributionConfiguration) configuration);
				}
				else if ( configuration instanceof MobileWebPackageConfiguration ) {
					MobileWebPackageConfiguration mobileWebPackageConfiguration = (MobileWebPackageConfiguration) configuration;
					
					// Move the project location into a fresh, randomly named subdirectory of the current one
					String mobileWebLocation = mobileWebPackageConfiguration.getProjectLocation();
					IPath parentPath = Path.fromOSString(mobileWebLocation);
					
					// Only do this if it's pointing to something we can write to 
					if ( IOUtil.isWritableDirectory(new File(mobileWebLocation)) ) {
						// The base of the path exists, but the random name might not be free.
						// Create a random one and check for existence, trying up to three times.
						for ( int i = 0; i < 3; i++ ) {
							String randomFileName = FileUtil.getRandomFileName(
								String.valueOf(System.currentTimeMillis()), ""); //$NON-NLS-1$
							File randomFile = new File(parentPath.append(randomFileName).toOSString());

							// The location is changed only when the name was unused and the
							// directory was actually created; after three failed tries the
							// original location stays.
							if ( ! randomFile.exists() && randomFile.mkdir() ) {
								mobileWebPackageConfiguration.setProjectLocation(randomFile.getAbsolutePath());
								break;
							}
						}
					}
					// Runs whether or not a new subdirectory was made, so it gets whichever
					// location the configuration now holds.
					MobileWebPackagerUtil.applyPackagerLaunchConfiguration(wc,
						mobileWebPackageConfiguration);
				}
			}
		}
		catch (CoreException e)
		{
			IdeLog.logError(TitaniumPublishPlugin.getDefault(), Messages.AbstractPublishType_Publish_issue_message, e);
		}
		return wc;
	}
	
	/**
	 * Default adds no controls; a subclass can override it to add branding widgets.
	 */
	public void createBrandingControls(Composite parent) {
	}
	
	public IStatus publish(IPublishTarget publishTarget, PlatformType platformType, String outputLocation,
		Map<String, String> parameters) throws PublishException
	{
		// The platform and output location are ignored here; a subclass that builds output must
		// override this overload to use them.
		return publish(publishTarget, parameters);
	}
}
