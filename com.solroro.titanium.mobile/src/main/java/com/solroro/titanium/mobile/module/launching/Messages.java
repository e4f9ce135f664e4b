/*
 * Holds the localized message strings for module packaging; the static block has Eclipse NLS fill
 * each public static String field from the properties bundle named by BUNDLE_NAME, matching keys
 * to field names.
 */
package com.solroro.titanium.mobile.module.launching;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.mobile.module.launching.messages"; //$NON-NLS-1$

	private Messages() {
	}

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * These are MessageFormat patterns, so their placeholders must match the arguments
	 * ModulePackagerUtil passes, e.g. errorProcessingModule receives the zip path as {0} and the
	 * project name as {1}.
	 */
	public static String ModulePackagerUtil_copyingModuleFiles;
	public static String ModulePackagerUtil_errorAttachingModule;
	public static String ModulePackagerUtil_errorProjectNotAccessible;
	public static String ModulePackagerUtil_errorProcessingTiapp;
	public static String ModulePackagerUtil_errorTiappContainsErrors;
	public static String ModulePackagerUtil_errorProcessingModule;
	public static String ModulePackagerUtil_higherVersionAvailable;
	public static String ModulePackagerUtil_modulesAttachmentMultiStatus;

}
