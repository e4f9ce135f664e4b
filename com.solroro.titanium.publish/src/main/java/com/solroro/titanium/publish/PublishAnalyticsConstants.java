/*
 * Event-name patterns with a {0} placeholder, so filling it with x gives module.x.publish, plus a
 * property key for a target's name.
 */
package com.solroro.titanium.publish;

public class PublishAnalyticsConstants
{
	public static final String LEARN_EVENT = "module.{0}.learnMore"; //$NON-NLS-1$
	public static final String DASHBOARD_EVENT = "module.{0}.dashboard"; //$NON-NLS-1$
	public static final String MANAGE_EVENT = "module.{0}.manage"; //$NON-NLS-1$
	public static final String PUBLISH_EVENT = "module.{0}.publish"; //$NON-NLS-1$

	public static final String TARGET_NAME = "name"; //$NON-NLS-1$
}
