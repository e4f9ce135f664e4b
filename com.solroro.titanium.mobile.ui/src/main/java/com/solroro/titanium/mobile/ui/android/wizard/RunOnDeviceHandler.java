/*
 * Handles a run-on-device command for the selected resource's project. It returns quietly when
 * there is no selection or no default Android SDK. Otherwise it chooses between the wizard path
 * and the installer launch by the value of getLaunchMode.
 */
package com.solroro.titanium.mobile.ui.android.wizard;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.jface.wizard.WizardDialog;

import com.aptana.ui.util.UIUtils;
import com.solroro.titanium.mobile.android.AndroidSDKEntity;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.ui.android.launch.AndroidLaunchConfigurationUIUtil;
import com.solroro.titanium.mobile.ui.android.launch.IAndroidLaunchConfigurationUIConstants;

/**
 * Runs the selected project's app on the attached Android device with the default Android SDK: in run mode through
 * the installer launch, in debug mode through the debug-on-device wizard, which shows the steps as they happen.
 */
@SuppressWarnings("restriction")
public class RunOnDeviceHandler extends AbstractHandler
{
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// Reads the selected resource from the command's evaluation context, which is null when
		// nothing is selected.
		IResource resource = UIUtils.getSelectedResource((IEvaluationContext) event.getApplicationContext());
		AndroidSDKEntity sdk = (AndroidSDKEntity) AndroidSDKLocator.getDefaultVersion();
		// Returns without a message, so the command simply does nothing in either case.
		if (resource == null || sdk == null)
		{
			return null;
		}
		// getLaunchMode returns run mode here, so only a subclass that overrides it reaches the
		// wizard branch.
		if (ILaunchManager.DEBUG_MODE.equals(getLaunchMode()))
		{
			new WizardDialog(UIUtils.getActiveShell(), new DebugOnDeviceWizard(resource.getProject(), sdk)).open();
			return null;
		}
		try
		{
			// Builds an installer launch configuration for the project and SDK from the installer
			// launch type, then launches it in the foreground.
			DebugUIPlugin.launchInForeground(AndroidLaunchConfigurationUIUtil.createInstallerLaunchConfiguration(
					DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(
							IAndroidLaunchConfigurationUIConstants.ID_ANDROID_INSTALLER_RUN_LAUNCH_CONFIGURATION_TYPE),
					resource.getProject(), sdk), getLaunchMode());
		}
		catch (CoreException e)
		{
			// Rewraps the failure so the command framework reports it, keeping the cause.
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * A subclass overrides this to choose the mode, which both selects the branch and is passed to
	 * the launch.
	 */
	protected String getLaunchMode()
	{
		return ILaunchManager.RUN_MODE;
	}
}
