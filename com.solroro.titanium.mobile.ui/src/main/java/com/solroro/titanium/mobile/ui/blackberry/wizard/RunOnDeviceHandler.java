/*
 * Runs the selected Titanium project on a BlackBerry device as a command. execute resolves the
 * selected resource to its project and makes sure a BlackBerry SDK and a keys path are both
 * available, sending the user to the Titanium preference page when they are not. It then creates
 * an installer launch configuration and launches it in run mode.
 */
package com.solroro.titanium.mobile.ui.blackberry.wizard;

import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKTools;
import com.solroro.titanium.mobile.blackberry.launching.BlackBerryLaunchConfigurationUtil;
import com.aptana.core.logging.IdeLog;
import com.aptana.ui.util.UIUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class RunOnDeviceHandler extends AbstractHandler
{

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IResource selectedResource = UIUtils.getSelectedResource((IEvaluationContext) event.getApplicationContext());
		if (selectedResource == null)
		{
			// With no selected resource there is no project to run, so the command does nothing.
			return null;
		}
		IProject project = selectedResource.getProject();
		// Open up the preference page if we don't have a blackberry SDK or keys!
		SDKEntity sdkEntity = BlackBerrySDKLocator.getInstance().getLatestVersion();
		String keysPassword = BlackBerrySDKTools.getKeysPath();
		// Either missing value leads to the preference page. A missing keys path first asks the
		// user to confirm, while a missing SDK alone opens the page without asking.
		if (sdkEntity == null || keysPassword == null)
		{
			boolean openPrefs = true;
			if (keysPassword == null)
			{
				openPrefs = MessageDialog.openConfirm(UIUtils.getActiveShell(),
						Messages.RunOnDeviceHandler_missingKeysDialogTitle, Messages.RunOnDeviceHandler_missingKeysDialogText);
			}
			if (!openPrefs)
			{
				// Cancelling the confirmation ends the command without launching.
				return null;
			}
			PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(UIUtils.getActiveShell(),
					"com.solroro.titanium.preference.page", //$NON-NLS-1$
					new String[] { "com.solroro.titanium.preference.page" }, //$NON-NLS-1$
					null, 1);
			dlg.open();

			// Did they set up the SDK and keys?
			sdkEntity = BlackBerrySDKLocator.getInstance().getLatestVersion();
			keysPassword = BlackBerrySDKTools.getKeysPath();
			// Both values are read again after the dialog closes, and if either is still missing
			// the command ends silently.
			if (sdkEntity == null || keysPassword == null)
			{
				return null;
			}
		}
		// Create and execute the launch configuration!
		try
		{
			ILaunchConfiguration configuration = BlackBerryLaunchConfigurationUtil.createInstallerLaunchConfiguration(
					project, sdkEntity, Path.fromOSString(keysPassword), null);
			DebugUIPlugin.launchInForeground(configuration, ILaunchManager.RUN_MODE);
		}
		catch (CoreException e)
		{
			// A failure here is only logged; no error dialog is shown, unlike in the distribution
			// wizard.
			IdeLog.logError(MobilePlugin.getDefault(), "Failed to create launch configuration", e); //$NON-NLS-1$
		}
		// The handler returns null on every path.
		return null;
	}

}
