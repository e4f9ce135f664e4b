package com.solroro.titanium.tizen.core;

/**
 * Tizen core constants.
 */
public interface ITizenCoreConstants {

	/** the platform type */
	public static final String PLATFORM_TYPE = "tizen"; //$NON-NLS-1$

	/** the generic Tizen platform name */
	public static final String PLATFORM_NAME = "Tizen"; //$NON-NLS-1$

	/** icon path for Tizen */
	public static final String TIZEN_ICON = "/icons/full/elcl16/tizen.png"; //$NON-NLS-1$

	/** smaller icon path for Tizen */
	public static final String TIZEN_ICON_SHORT = "/icons/full/elcl12/tizen.png"; //$NON-NLS-1$
}
