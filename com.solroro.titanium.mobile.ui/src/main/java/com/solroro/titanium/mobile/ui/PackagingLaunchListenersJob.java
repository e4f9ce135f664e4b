/*
 * Watches for terminated launches whose configuration type is one of the Titanium packaging types,
 * and shows a success notice when a process exited with code 0 and the launch has no EXCEPTION
 * attribute. The job's only work is to register itself with the debug launch manager, so notices
 * start once the job has run; MobileUIPlugin schedules it at startup and removes it as a listener
 * at shutdown. The notice shows the distributionType and appName launch attributes, and its action
 * opens the launch's outputPath folder in the system file browser.
 */
package com.solroro.titanium.mobile.ui;

import com.solroro.titanium.core.launching.TitaniumLaunchConfigurationUtil;
import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.StringUtil;
import com.aptana.core.util.URIUtil;
import com.aptana.ui.dialogs.GenericInfoPopupDialog;
import com.aptana.ui.util.UIUtils;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.core.model.IProcess;

class PackagingLaunchListenersJob extends Job implements ILaunchesListener2
{

	public PackagingLaunchListenersJob()
	{
		super(Messages.PackagingLaunchListenersJob_Title);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		// Registration happens in run rather than in the constructor, so it takes effect only
		// after the job is scheduled and executed.
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
		return Status.OK_STATUS;
	}

	/**
	 * Only termination is handled; the added, removed and changed callbacks are empty.
	 */
	public void launchesRemoved(ILaunch[] launches)
	{
	}

	public void launchesAdded(ILaunch[] launches)
	{
	}

	public void launchesChanged(ILaunch[] launches)
	{
	}

	public void launchesTerminated(ILaunch[] launches)
	{
		// Fetched once per notification and checked with contains against each launch's
		// configuration type.
		List<ILaunchConfigurationType> packagingLaunchConfigurations = TitaniumLaunchConfigurationUtil
				.getPackagingLaunchConfigurations();
		for (final ILaunch launch : launches)
		{
			final ILaunchConfiguration launchConfiguration;
			try
			{
				launchConfiguration = launch.getLaunchConfiguration();
				// Launches without a configuration, or of any other type, are skipped.
				if (launchConfiguration == null)
				{
					continue;
				}
				ILaunchConfigurationType type = launchConfiguration.getType();
				if (!packagingLaunchConfigurations.contains(type)) continue;
			}
			catch (CoreException e)
			{
				IdeLog.log(MobilePlugin.getDefault(), e.getStatus());
				continue;
			}

			final String appName = launch.getAttribute("appName"); //$NON-NLS-1$

			// If process exited with status code of 0, display a dialog box saying the packaging is complete.
			IProcess[] processes = launch.getProcesses();
			// Every process is checked, so a launch with two processes that both exit with 0 shows
			// two notices.
			for (IProcess process : processes)
			{
				try
				{
					// getExitValue throws DebugException while the process is still running; that
					// case is logged, and no notice is shown for that process.
					int exitValue = process.getExitValue();
					if ((exitValue == 0) && StringUtil.isEmpty(launch
							.getAttribute("EXCEPTION"))) //$NON-NLS-1$
					{
						// The dialog is built on the display thread; launch and appName are final
						// so that the nested runnables can read them later.
						UIUtils.getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								String title = Messages.PackagingLaunchListenersJob_SuccessDialogTitle;
								String message = MessageFormat.format(
										Messages.PackagingLaunchListenersJob_SuccessDialogMessage,
										launch.getAttribute("distributionType"), //$NON-NLS-1$
										appName);
								GenericInfoPopupDialog dialog = new GenericInfoPopupDialog(
										UIUtils.getActiveWorkbenchWindow().getShell(), title, message, new Runnable()
										{
											public void run()
											{
												// Focus Finder or Explorer onto that folder
												IPath path = Path.fromPortableString(launch
														.getAttribute("outputPath")); //$NON-NLS-1$
												URIUtil.open(path.toFile().toURI());
											}
										});
								dialog.open();
							}
						});
					}
				}
				catch (DebugException e)
				{
					IdeLog.logError(MobilePlugin.getDefault(), e);
				}
			}
		}
	}
}
