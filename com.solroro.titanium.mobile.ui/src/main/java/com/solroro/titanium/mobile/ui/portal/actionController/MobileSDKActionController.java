package com.solroro.titanium.mobile.ui.portal.actionController;

import com.solroro.titanium.core.TitaniumCorePlugin;
import com.solroro.titanium.mobile.MobilePlugin;
import com.solroro.titanium.mobile.android.AndroidSDKLocator;
import com.solroro.titanium.mobile.blackberry.BlackBerrySDKLocator;
import com.solroro.titanium.mobile.iphone.IOSSDKLocator;
import com.solroro.titanium.mobile.ui.MobileUIPlugin;
import com.solroro.titanium.mobile.ui.portal.processor.MobileSDKConfigurationHelper;
import com.solroro.titanium.mobile.ui.portal.processor.MobileSDKConfigurationProcessor;
import com.solroro.titanium.tizen.core.TizenSDKLocator;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.configurations.processor.IConfigurationProcessor;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.ArrayUtil;
import com.aptana.core.util.EclipseUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.portal.ui.dispatch.BrowserNotifier;
import com.aptana.portal.ui.dispatch.IBrowserNotificationConstants;
import com.aptana.portal.ui.dispatch.actionControllers.AbstractActionController;
import com.aptana.portal.ui.dispatch.actionControllers.ControllerAction;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.progress.IProgressService;

public class MobileSDKActionController extends AbstractActionController
{

	/**
	 * Triggers the reading of Mobile SDK info. The info will be delivered asynchronously back to the dashboard using {@link BrowserNotifier} channels
	 * 
	 * @param attributes
	 *            JSON encoded map that contains details about the Mobile SDK(s) we're interested into
	 * @return True of the request was sent correctly
	 */
	@ControllerAction
	public Object getSDKInfo(final Object attributes)
	{
		final IConfigurationProcessor processor = getProcessor(true);
		// With no processor, nothing is scheduled and the dashboard gets JSON_ERROR at once.
		if (processor != null)
		{
			Job getSDKInfoJob = new Job("Computing SDK Info...") {
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					// refreshSDK runs before getStatus so the platform's locator is current when
					// status is computed. The listener is attached only while this job runs, and
					// the finally block detaches it even if either call throws.
					try
					{
						// Make sure the initialization status of the SDK entities is correctly updated
						refreshSDK(attributes);
						// Add this as a listener for configuration state changes, so that the dashboard is notified on subsequent changes
						processor.addConfigurationProcessorListener(MobileSDKActionController.this);
						// Compute the Mobile SDK info
						ConfigurationStatus status = processor.getStatus(monitor, attributes, true);
						if (status.getStatus() != "ok") //$NON-NLS-1$
						{
							IdeLog.logError(MobilePlugin.getDefault(), "Error while processing the Mobile SDK info"); //$NON-NLS-1$
						}
					}
					finally
					{
						processor.removeConfigurationProcessorListener(MobileSDKActionController.this);
					}
					// Returns OK even when the computed status is not "ok". That failure is only
					// logged, and the dashboard was already answered.
					return Status.OK_STATUS;
				}
			};
			// A system job is kept out of the user's progress views, since this is a background
			// refresh.
			getSDKInfoJob.setSystem(true);
			getSDKInfoJob.schedule();
			// JSON_OK only means the job was scheduled. The SDK info reaches the dashboard later
			// through configurationStateChanged on the "mobileSDK" channel.
			return IBrowserNotificationConstants.JSON_OK;
		}
		else
		{
			IdeLog.logError(MobilePlugin.getDefault(), "Missing processor for the MobileSDKActionController"); //$NON-NLS-1$
			return IBrowserNotificationConstants.JSON_ERROR;
		}
	}

	@ControllerAction
	public Object getRecentMobileProjectCreated(Object attributes)
	{
		String recentProject = EclipseUtil.instanceScope().getNode("com.aptana.portal.ui").get("recently_created_project", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// An empty default stands for "no recent project", which the dashboard receives as false
		// rather than an empty string.
		if ("".equals(recentProject)) //$NON-NLS-1$
		{
			return Boolean.FALSE;
		}
		// Serialized so the dashboard receives a quoted JSON string literal.
		return JSON.toString(recentProject);
	}

	/**
	 * Triggers the synchronous reading of Mobile SDK info, and returns the available information
	 * 
	 * @param attributes
	 *            JSON encoded map that contains details about the Mobile SDK(s) we're interested into
	 * @return A JSON map with the Mobile SDK details
	 */
	@ControllerAction
	public Object synchronousGetSDKInfo(final Object attributes)
	{
		IConfigurationProcessor processor = getProcessor();
		if (processor != null)
		{
			// Compute the Mobile SDK info synchronously and return the results
			ConfigurationStatus status = processor.getStatus(new NullProgressMonitor(), attributes, true);
			// On success only the "sdkInfo" attribute is returned. Every failure, including a
			// missing processor, falls through to JSON_ERROR.
			if (status.getStatus() == "ok") //$NON-NLS-1$
			{
				return status.getAttribute("sdkInfo"); //$NON-NLS-1$
			}
			else
			{
				IdeLog.logError(MobilePlugin.getDefault(), "Error while processing the Mobile SDK info"); //$NON-NLS-1$
			}
		}
		else
		{
			IdeLog.logError(MobilePlugin.getDefault(), "Missing processor for the MobileSDKActionController"); //$NON-NLS-1$
		}
		return IBrowserNotificationConstants.JSON_ERROR;
	}

	/**
	 * Triggers the installation or update of Mobile SDK specified in the parameters. The response will be sent to BrowserNotifier channels.
	 */
	@ControllerAction
	public Object installOrUpdateSDK(final Object attributes)
	{
		final IConfigurationProcessor processor = getProcessor();
		if (processor == null)
		{
			IdeLog.logError(MobilePlugin.getDefault(), "Missing processor for the MobileSDKActionController"); //$NON-NLS-1$
			return IBrowserNotificationConstants.JSON_ERROR;
		}
		Job installSDKJob = new Job(Messages.MobileSDKActionController_installingMobileSDK) {
			@Override
			public IStatus run(IProgressMonitor monitor)
			{
				ConfigurationStatus finalStatus;
				try
				{
					finalStatus = processor.configure(monitor, attributes);
					// The whole final status is serialized and pushed as the "changed" event,
					// whatever its outcome.
					String configChanges = JSON.toString(finalStatus);
					List<String> channelIDs = Collections.emptyList();
					BrowserNotifier.getInstance().notifyBrowserInUIThread(channelIDs, "mobileSDK", "changed", //$NON-NLS-1$ //$NON-NLS-2$
							configChanges);
				}
				finally
				{
					// In finally, so the progress dialog closes even when configure throws.
					monitor.done();
				}
				// Always OK. The configure result is reported only through the "changed"
				// notification below.
				return Status.OK_STATUS;
			}
		};
		// Show monitor and let the user cancel if he desires. Pop the dialog over the main studio window
		IWorkbench workbench = MobileUIPlugin.getDefault().getWorkbench();
		IProgressService progressService = workbench.getProgressService();
		// We set the priority high, so that it is highlighted to the user in the UI
		installSDKJob.setPriority(Job.INTERACTIVE);
		// The dialog is attached before schedule() so that it observes the job from its start.
		progressService.showInDialog(workbench.getActiveWorkbenchWindow().getShell(), installSDKJob);
		installSDKJob.schedule();
		return IBrowserNotificationConstants.JSON_OK;
	}

	/**
	 * Checks whether a specific entity (e.g. SDK) has been intialized or not and updates its status accordingly
	 * 
	 * @param attributes
	 */
	@ControllerAction
	public Object refreshSDK(final Object attributes)
	{
		// A missing SDK name fails before any locator is updated.
		String sdkName = MobileSDKConfigurationProcessor.getSDKName(attributes);
		if (sdkName == null)
		{
			return IBrowserNotificationConstants.JSON_ERROR;
		}
		// Update the SDK locator of the requested platform
		if ("iOS".equalsIgnoreCase(sdkName)) //$NON-NLS-1$
		{
			TitaniumCorePlugin.getDefault().getSDKManager().update(IOSSDKLocator.class);
		}
		else if ("Android".equalsIgnoreCase(sdkName)) //$NON-NLS-1$
		{
			TitaniumCorePlugin.getDefault().getSDKManager().update(AndroidSDKLocator.class);
		}
		else if ("blackberry".equalsIgnoreCase(sdkName)) //$NON-NLS-1$
		{
			TitaniumCorePlugin.getDefault().getSDKManager().update(BlackBerrySDKLocator.class);
		}
		else if ("tizen".equalsIgnoreCase(sdkName)) //$NON-NLS-1$
		{
			TitaniumCorePlugin.getDefault().getSDKManager().update(TizenSDKLocator.class);
		}
		else if ("MobileWeb".equalsIgnoreCase(sdkName)) //$NON-NLS-1$
		{
			// mobile web...not using an SDK locator
		}
		else
		{
			// Unrecognized names are logged under the dashboard debug option and return JSON_ERROR
			// before any version lookup.
			IdeLog.logError(MobilePlugin.getDefault(), MessageFormat.format("Unknown SDK {0}", new Object[] { sdkName}), "com.solroro.titanium.mobile/debug/dashboard"); //$NON-NLS-1$ //$NON-NLS-2$
			return IBrowserNotificationConstants.JSON_ERROR;
		}
		// Acquire the version of the Titanium entities (component/module/sample) available for this SDK and send them back to the dashboard
		String[] versions = ArrayUtil.NO_STRINGS;
		// Versions are returned only for an SDK whose initialization status is OK. Otherwise the
		// result is an empty array, not JSON_ERROR. MobileWeb also reaches this lookup.
		if (MobileSDKConfigurationHelper.getSDKInitializationStatus(sdkName).isOK())
		{
			versions = MobileSDKConfigurationHelper.getSDKEntitiesVersions(sdkName);
		}
		return versions;
	}

	/**
	 * Implements {@link IConfigurationProcessorListener#configurationStateChanged(ConfigurationStatus, Set)}. Notifies the dashboard that the status of the SDK changed because for example the
	 * component went active on/off.
	 * 
	 */
	public void configurationStateChanged(ConfigurationStatus status, Set<String> attributesChanged)
	{
		// We leveRage the low coupling here to notify the dashboard with the channels defined in the interface {@link IBrowserNotificationConstants}
		if (attributesChanged != null && attributesChanged.contains("status")) //$NON-NLS-1$
		{
			// Only changes that include the "status" attribute are forwarded. A null set is
			// ignored.
			List<String> channelIDs = Collections.emptyList();
			BrowserNotifier.getInstance().notifyBrowserInUIThread(channelIDs, "mobileSDK", "response", JSON.toString(status)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
