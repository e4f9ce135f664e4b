/*
 * Action that opens the launch dialog for the deploy launch group passed to the superclass.
 */
package com.solroro.titanium.mobile.ui.iphone.launch;

import org.eclipse.debug.ui.actions.OpenLaunchDialogAction;

public class OpenDeployLaunchConfigurationDialogAction extends
		OpenLaunchDialogAction {
	public OpenDeployLaunchConfigurationDialogAction() {
		super("com.solroro.titanium.mobile.deploy.launchGroup");  //$NON-NLS-1$
	}
}
