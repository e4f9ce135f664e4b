package com.solroro.titanium.update.portal.processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.aptana.configurations.processor.AbstractConfigurationProcessor;
import com.aptana.configurations.processor.ConfigurationStatus;
import com.solroro.titanium.core.SDKEntity;
import com.solroro.titanium.core.mobile.TitaniumMobileSDKLocator;
import com.solroro.titanium.update.TitaniumSDKUpdater;
import com.solroro.titanium.update.TitaniumUpdaterUtil;

/**
 * The dashboard's Titanium SDK processor: its status names the installed SDKs (attribute installedSDKs) and the
 * newest SDK release not installed yet (attribute latestSDK, empty when there is none); configuring installs that release, or the SDK at the URL in the attribute
 * requestedSDKUrl, then computes the status anew. A failure sets the status "error" and the attribute message, which
 * the next install or success empties.
 */
public class TitaniumUpdaterConfigurationProcessor extends AbstractConfigurationProcessor
{
	@Override
	public ConfigurationStatus computeStatus(IProgressMonitor monitor, Object attributes)
	{
		try
		{
			List<String> installed = new ArrayList<String>();
			for (SDKEntity sdk : TitaniumMobileSDKLocator.getInstance().getAvailable())
			{
				installed.add(sdk.getVersion());
			}
			configurationStatus.setAttribute("installedSDKs", String.join(", ", installed)); //$NON-NLS-1$ //$NON-NLS-2$
			String latest = TitaniumSDKUpdater.getInstance().getLatestMobileSDKRelease();
			configurationStatus.setAttribute("latestSDK", latest == null ? "" : latest); //$NON-NLS-1$ //$NON-NLS-2$
			clearMessage();
			configurationStatus.setStatus("ok"); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			fail(e.getStatus());
		}
		return configurationStatus;
	}

	@Override
	public ConfigurationStatus configure(IProgressMonitor monitor, Object attributes)
	{
		clearMessage();
		configurationStatus.setStatus("processing"); //$NON-NLS-1$
		Object url = attributes instanceof Map ? ((Map<?, ?>) attributes).get("requestedSDKUrl") : null; //$NON-NLS-1$
		IStatus result = url != null ? TitaniumUpdaterUtil.installCustomSDK(monitor, (String) url) : TitaniumSDKUpdater
				.getInstance().updateLatestTitaniumSDKs(new char[0], monitor);
		if (result.isOK())
		{
			computeStatus(monitor, attributes);
		}
		else
		{
			fail(result);
		}
		return configurationStatus;
	}

	/** Empties the message of an earlier failure. */
	private void clearMessage()
	{
		if (configurationStatus.getAttribute("message") != null) //$NON-NLS-1$
		{
			configurationStatus.setAttribute("message", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void fail(IStatus status)
	{
		configurationStatus.setAttribute("message", status.getMessage()); //$NON-NLS-1$
		configurationStatus.setStatus("error"); //$NON-NLS-1$
	}
}
