/*
 * Exposes browser-callable actions that check for a Titanium update, install one, or install one
 * from a given URL. Each action takes the controller's processor, runs it in a background job
 * while registered as its listener, and returns JSON_OK at once, before the job finishes. Status
 * changes the processor reports during the job are forwarded to the browser as a titaniumSDK
 * response. Results therefore reach the page asynchronously, not through the return value.
 */
package com.solroro.titanium.update.portal.actionController;

import com.solroro.titanium.mobile.MobilePlugin;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.aptana.configurations.processor.IConfigurationProcessor;
import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.EclipseUtil;
import com.aptana.jetty.util.epl.ajax.JSON;
import com.aptana.portal.ui.dispatch.BrowserNotifier;
import com.aptana.portal.ui.dispatch.IBrowserNotificationConstants;
import com.aptana.portal.ui.dispatch.actionControllers.AbstractActionController;
import com.aptana.portal.ui.dispatch.actionControllers.ControllerAction;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TitaniumUpdaterActionController extends AbstractActionController
{
	/**
	 * Checks for a Titanium update in a background job.
	 */
	@ControllerAction
	public Object checkForUpdate()
	{
		// A null processor only logs an error; the browser still gets JSON_OK.
		final IConfigurationProcessor processor = getProcessor(true);
		if (processor != null)
		{
			Job computationJob = new Job("Check for a Titanium update") //$NON-NLS-1$
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					try
					{
						// The controller listens only while the job runs. The finally block
						// removes the listener even when getStatus throws, so later processor
						// events are not forwarded by this controller.
						processor.addConfigurationProcessorListener(TitaniumUpdaterActionController.this);
						// The job returns OK whatever the check found; failures are only logged
						// here.
						ConfigurationStatus status = processor.getStatus(monitor, null, true);
						if (status.getStatus() != "ok") //$NON-NLS-1$
						{
							IdeLog.logError(MobilePlugin.getDefault(), "Error while checking for Titanium updates"); //$NON-NLS-1$
						}
					}
					finally
					{
						processor.removeConfigurationProcessorListener(TitaniumUpdaterActionController.this);
					}
					return Status.OK_STATUS;
				}
			};
			// This is a system job, so the check runs without a progress entry shown to the user.
			computationJob.setSystem(true);
			computationJob.schedule();
		}
		else
		{
			IdeLog.logError(MobilePlugin.getDefault(),
					"Missing processor for the TitaniumUpdaterActionController"); //$NON-NLS-1$
		}
		return IBrowserNotificationConstants.JSON_OK;
	}

	/**
	 * Installs a Titanium update in a background job.
	 */
	@ControllerAction
	public Object installUpdate()
	{
		final IConfigurationProcessor processor = getProcessor(true);
		if (processor != null)
		{
			Job computationJob = new Job("Installing a Titanium update") //$NON-NLS-1$
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					try
					{
						processor.addConfigurationProcessorListener(TitaniumUpdaterActionController.this);
						// configure gets null attributes, unlike installSDK, which passes the
						// requested URL.
						ConfigurationStatus status = processor.configure(monitor, null);
						if (status.getStatus() != "ok") //$NON-NLS-1$
						{
							IdeLog.logError(MobilePlugin.getDefault(),
									"Error while installing a a Titanium update"); //$NON-NLS-1$
						}
					}
					finally
					{
						processor.removeConfigurationProcessorListener(TitaniumUpdaterActionController.this);
					}
					return Status.OK_STATUS;
				}
			};
			computationJob.setSystem(true);
			computationJob.schedule();
		}
		else
		{
			IdeLog.logError(MobilePlugin.getDefault(),
					"Missing processor for the TitaniumUpdaterActionController"); //$NON-NLS-1$
		}
		return IBrowserNotificationConstants.JSON_OK;
	}

	/**
	 * Installs a Titanium SDK from the url given as first parameter.
	 */
	@ControllerAction
	public Object installSDK(Object parameters)
	{
		final IConfigurationProcessor processor = getProcessor(true);
		final Map<String, String> attributes = new HashMap<String, String>();
		// Retrieve the SDK url
		if (parameters instanceof Object[] && ((Object[]) parameters).length > 0)
		{
			attributes.put("requestedSDKUrl", (String) ((Object[]) parameters)[0]); //$NON-NLS-1$
		}
		// A missing URL returns an error notification to the browser at once and starts no job.
		if (attributes.get("requestedSDKUrl") == null) //$NON-NLS-1$
		{
			String message = MessageFormat.format("Error while installing custom Titanium update using url: {0}", //$NON-NLS-1$
					attributes.get("requestedSDKUrl")); //$NON-NLS-1$
			IdeLog.logError(MobilePlugin.getDefault(), message);
			return BrowserNotifier.toJSONErrorNotification("Argument Error", message); //$NON-NLS-1$
		}
		if (processor != null)
		{
			// The job title is the localized label, formatted with EclipseUtil.getStudioPrefix()
			// as argument 0.
			Job computationJob = new Job(MessageFormat
					.format(Messages.TitaniumUpdaterActionController_Install_SDK_from_URL_Task_Label, EclipseUtil
							.getStudioPrefix()))
			{
				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					try
					{
						processor.addConfigurationProcessorListener(TitaniumUpdaterActionController.this);
						// The attributes map carries requestedSDKUrl to the processor. The job
						// captures it, and it is not modified after scheduling.
						ConfigurationStatus status = processor.configure(monitor, attributes);
						if (status.getStatus() != "ok") //$NON-NLS-1$
						{
							IdeLog.logError(MobilePlugin.getDefault(), MessageFormat.format(
									"Error while installing custom Titanium update using url: {0}", //$NON-NLS-1$
									attributes.get("requestedSDKUrl"))); //$NON-NLS-1$
						}
					}
					finally
					{
						processor.removeConfigurationProcessorListener(TitaniumUpdaterActionController.this);
					}
					return Status.OK_STATUS;
				}
			};
			// Unlike the other two actions, this job is marked as user-initiated, which the
			// platform may show with a progress dialog.
			computationJob.setUser(true);
			computationJob.schedule();
		}
		else
		{
			IdeLog.logError(MobilePlugin.getDefault(),
					"Missing processor for the TitaniumUpdaterActionController"); //$NON-NLS-1$
		}
		return IBrowserNotificationConstants.JSON_OK;
	}

	/**
	 * Used to send the status back to the browser
	 */
	@Override
	public void configurationStateChanged(ConfigurationStatus status, Set<String> attributesChanged)
	{
		// Only changes that include the status attribute are forwarded, and a null set sends
		// nothing. The status is serialized to JSON and sent in the UI thread to the titaniumSDK
		// handler, with an empty list as the first argument.
		if (attributesChanged != null && attributesChanged.contains("status")) //$NON-NLS-1$
		{
			List<String> emptyList = Collections.emptyList();
			BrowserNotifier.getInstance().notifyBrowserInUIThread(emptyList, "titaniumSDK", //$NON-NLS-1$
					"response", JSON.toString(status)); //$NON-NLS-1$
		}
	}
}
