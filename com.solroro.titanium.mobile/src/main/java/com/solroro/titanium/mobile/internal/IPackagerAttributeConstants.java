/*
 * Holds five fixed string keys for packager attributes: app name, output path, app type, exception
 * and distribution type. Like all interface fields, they are implicitly public, static and final.
 */
package com.solroro.titanium.mobile.internal;

public interface IPackagerAttributeConstants
{
	public static final String APP_NAME_ATTR = "appName"; //$NON-NLS-1$
	public static final String OUTPUT_PATH_ATTR = "outputPath"; //$NON-NLS-1$
	public static final String APP_TYPE_ATTR = "appType"; //$NON-NLS-1$
	public static final String EXCEPTION_ATTR = "EXCEPTION"; //$NON-NLS-1$
	public static final String DISTRIBUTION_ATTR_TYPE = "distributionType"; //$NON-NLS-1$

}
