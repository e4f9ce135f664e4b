/*
 * Defines the string keys for the publish wizard's selections, such as platform, target alias and
 * project, as shared constants.
 */
package com.solroro.titanium.publish.ui.wizard;

public class PublishWizardConstants
{

	/**
	 * The $NON-NLS-1$ markers tell Eclipse's externalization check that these keys are not
	 * user-visible text to translate.
	 */
	public static final String SELECTED_PLATFORM_KEY = "selected_platform"; //$NON-NLS-1$
	public static final String SELECTED_TARGET_ALIAS = "selected_target_alias"; //$NON-NLS-1$
	public static final String POST_RELAUNCH_WIZARD = "post_relaunch_wizard";//$NON-NLS-1$ 
	public static final String PLATFORM_COMPONENT = "platform_component"; //$NON-NLS-1$
	public static final String ACTIVE_PLATFORMS = "active_platforms";
	public static final String PUBLISHED_PLATFORMS = "published_platforms";
	public static final String SELECTED_PROJECT = "selected_project";

}
