/*
 * Holds the localized strings for the Tizen launch package. When the class loads, NLS binds each
 * public static field to the same-named key in this package's messages bundle. The private
 * constructor keeps the class from being instantiated.
 */
package com.solroro.titanium.tizen.core.launch;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.solroro.titanium.tizen.core.launch.messages"; //$NON-NLS-1$
	
	public static String TizenPackagerLaunchConfigurationDelegate_PackagingError;
	public static String TizenLaunchConfigurationUtil_SDK_Not_Installed;
	public static String TizenLaunchConfigurationUtil_SDK_Version_Not_Available;
	/**
	 * Used as a MessageFormat pattern whose {0} is the project name, both for the progress subtask
	 * and for the process label.
	 */
	public static String TizenPackagerLaunchConfigurationDelegate_PackagingStatus;
	public static String TizenPackagerLaunchConfigurationDelegate_ErrorCreatingDirectories;
	public static String TizenPackagerLaunchConfigurationDelegate_ErrorWritingDirectory;

	public static String TizenPackagerLaunchConfigurationDelegate_NoPackageFile;

	public static String TizenPackagerLaunchConfigurationDelegate_InvalidDistributionPath;

	public static String TizenPackagerLaunchConfigurationDelegate_PackagingType;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	private Messages() {
		// no-op
	}
}
