package com.solroro.titanium.publish;

import com.solroro.titanium.publish.ui.RegisterPublishTargetDialog;
import com.solroro.titanium.publish.ui.wizard.ISummaryWizardPageComponent;
import com.aptana.core.util.StatusCollector;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;

/**
 * Contract for a publish destination kind. AbstractPublishType fills id, name, description, url,
 * icons and platforms from extension attributes.
 */
public interface IPublishType
{
	/**
	 * Child element of the extension. Its name attribute must be a PlatformType constant name, or
	 * that entry is skipped.
	 */
	String ELEMENT_SUPPORTED_PLATFORM = "supportedPlatform"; //$NON-NLS-1$

	/**
	 * Model and parameter key under which the publish output path is passed.
	 */
	String PUBLISH_PROPERTY_OUTPUT = "publish_output_path"; //$NON-NLS-1$
	
	/**
	 * Property name for the selected publish target alias
	 */
	String PUBLISH_PROPERTY_TARGET = "selected_target_alias"; //$NON-NLS-1$

	/**
	 * Property name for the selected publish platform
	 */
	String PUBLISH_PROPERTY_PLATFORM = "selected_platform"; //$NON-NLS-1$

	/**
	 * Property name for the selected publish type
	 */
	String PUBLISH_PROPERTY_TYPE = "publishType"; //$NON-NLS-1$

	/**
	 * Returns the publish type id.
	 * 
	 * @return The publish type id.
	 */
	String getId();

	/**
	 * Returns the publish type name.
	 * 
	 * @return The publish type name.
	 */
	String getName();

	/**
	 * Returns the learn more url.
	 * 
	 * @return the learn more url.
	 */
	String getUrl();

	/**
	 * Returns a publish target based on the set of properties provided by the "Register Publish Target" dialog.
	 * 
	 * @param serverName
	 *            - A user provided name that identifies this target
	 * @param props
	 *            - A set of properties that were provided.
	 * @throws PublishException
	 */
	IPublishTarget createPublishTarget(String serverName, Map<String, String> props) throws PublishException;

	/**
	 * Return the url which directs users to a site where they can register their app and store information.
	 * 
	 * @return the url for creating a publish target
	 */
	String getCreatePublishTargetUrl();

	/**
	 * Returns the url which directs users to a site to manage his/her app and store information.
	 * 
	 * @return the url for managing the given publish target
	 */
	String getManagePublishTargetUrl(IPublishTarget target);

	/**
	 * Returns the id of the preference page used for this publish type.
	 * 
	 * @return the preference page id
	 */
	String getPreferencePageID();

	/**
	 * Publish using the target provided using all of the available parameters. The target provides the name of set of
	 * properties used to illustrate the store information that is publish target for your application. The parameters
	 * are provided in a set of property values: a list of key/value pairs that will define necessary properties.
	 * 
	 * @param publishTarget
	 *            - A store server from which to find the application profile and device.
	 * @param parameters
	 *            - A set of parameters for the packaging process.
	 * @return The status of the packaging process.
	 * @throws PublishException
	 */
	IStatus publish(IPublishTarget publishTarget, Map<String, String> parameters) throws PublishException;
	
	/**
	 * Same as above except allow publishers who actually build things to receive the output path
	 * @param publishTarget
	 * @param platformType
	 * @param outputDir
	 * @param parameters
	 * @return The status of the packaging process.
	 * @throws PublishException
	 */
	IStatus publish(IPublishTarget publishTarget, PlatformType platformType, String outputDir, Map<String, String> parameters)
			throws PublishException;

	/**
	 * Create a "Register Publish Target" dialog.
	 * 
	 * @return A new "Register Publish Target" dialog.
	 */
	RegisterPublishTargetDialog createRegisterPublishTargetDialog();

	/**
	 * The platforms this type declares. In AbstractPublishType this is empty when no valid
	 * supportedPlatform children exist.
	 */
	List<PlatformType> getSupportedPlatforms();

	String getDescription();

	/**
	 * Reports whether this type adds configuration controls of its own through
	 * createConfigurationControl.
	 */
	boolean contributesConfigurationControl();

	void createConfigurationControl(Composite parent, Map<String, Object> model, StatusCollector status);

	/**
	 * May return null when no icon is declared. In AbstractPublishType, getWizardIcon falls back
	 * to a default instead.
	 */
	ImageDescriptor getIcon();

	ImageDescriptor getWizardIcon();

	/**
	 * Reports whether this type adds a summary component through createSummaryComponent.
	 */
	boolean contributesSummaryComponent();

	ISummaryWizardPageComponent createSummaryComponent(Composite parent, Map<String, Object> model,
			StatusCollector status);

	/**
	 * In AbstractPublishType this returns an unsaved working copy, or null if the launch
	 * configuration could not be created.
	 */
	ILaunchConfigurationWorkingCopy createPublishLaunchConfiguration(IProject project, Map<String, Object> model);

	void createBrandingControls(Composite parent);
}
