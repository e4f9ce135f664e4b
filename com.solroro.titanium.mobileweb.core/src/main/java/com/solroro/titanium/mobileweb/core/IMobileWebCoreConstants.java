/*
 * Shared constants that identify the mobile web platform and locate its icons and builder tool;
 * the display name alone comes from the localized message bundle rather than a literal.
 */
package com.solroro.titanium.mobileweb.core;

import com.solroro.titanium.mobileweb.core.internal.Messages;

public interface IMobileWebCoreConstants
{
	public static final String PLATFORM_TYPE = "mobileweb"; //$NON-NLS-1$
	public static final String PLATFORM_NAME = Messages.MobileWebPlatform_Name;
	
	public static final String MOBILEWEB_ICON = "/icons/full/elcl16/mobileweb.png"; //$NON-NLS-1$
	public static final String MOBILEWEB_ICON_SHORT = "/icons/full/elcl12/mobileweb.png"; //$NON-NLS-1$

	/**
	 * Tool names
	 */
	public static final String MOBILEWEB_BUILDER_PY = "mobileweb/builder.py"; //$NON-NLS-1$

}
