/*
 * Loads the three module-installation strings from this package's messages bundle into same-named
 * static fields when the class is first initialized.
 */
package com.solroro.titanium.ui.portal.actionController;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.solroro.titanium.ui.portal.actionController.messages"; //$NON-NLS-1$

	public static String TitaniumModulesController_installingModuleJob;
	public static String TitaniumModulesController_moduleInstalledTitle;
	public static String TitaniumModulesController_moduleInstalledMessage;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
