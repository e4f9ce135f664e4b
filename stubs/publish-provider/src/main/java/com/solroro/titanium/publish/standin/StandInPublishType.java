// Stand-in for the vendor's publish provider: its publish type uploads the distribution package with an HTTP PUT to
// <titanium.publishUrl>/<target name>/<package file name>, where the stand-in upload service keeps it.
package com.solroro.titanium.publish.standin;

import com.solroro.titanium.publish.AbstractPublishType;
import com.solroro.titanium.publish.IPublishTarget;
import com.solroro.titanium.publish.PlatformType;
import com.solroro.titanium.publish.PublishException;
import com.solroro.titanium.publish.PublishTarget;
import com.solroro.titanium.publish.ui.wizard.ISummaryWizardPageComponent;
import com.aptana.core.util.StatusCollector;
import com.aptana.core.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;

public class StandInPublishType extends AbstractPublishType
{
	public static final String ID = "com.solroro.titanium.publish.standin.store"; //$NON-NLS-1$
	public static final String PUBLISH_URL_PROPERTY = "titanium.publishUrl"; //$NON-NLS-1$

	public IPublishTarget createPublishTarget(String serverName, Map<String, String> props)
	{
		return new PublishTarget(serverName, props, getId());
	}

	public String getManagePublishTargetUrl(IPublishTarget target)
	{
		return null;
	}

	public IStatus publish(IPublishTarget publishTarget, Map<String, String> parameters) throws PublishException
	{
		throw new PublishException("The stand-in store publishes a package: choose a platform."); //$NON-NLS-1$
	}

	@Override
	public IStatus publish(IPublishTarget publishTarget, PlatformType platformType, String outputLocation,
			Map<String, String> parameters) throws PublishException
	{
		String service = System.getProperty(PUBLISH_URL_PROPERTY);
		if (publishTarget == null || StringUtil.isEmpty(service))
		{
			throw new PublishException("No publish target, or no " + PUBLISH_URL_PROPERTY + " set."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		File file = new File(StringUtil.isEmpty(outputLocation) ? "" : outputLocation); //$NON-NLS-1$
		if (!file.isFile())
		{
			throw new PublishException("No package was built at " + outputLocation); //$NON-NLS-1$
		}
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(service + '/' + segment(publishTarget.getName())
					+ '/' + segment(file.getName())).openConnection();
			connection.setRequestMethod("PUT"); //$NON-NLS-1$
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream())
			{
				Files.copy(file.toPath(), out);
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2)
			{
				throw new PublishException("The store answered " + code + ' ' + connection.getResponseMessage()); //$NON-NLS-1$
			}
			return Status.OK_STATUS;
		}
		catch (IOException e)
		{
			throw new PublishException(e.getMessage(), e);
		}
	}

	/** The name as a URL path segment (a space as %20, not +). */
	private static String segment(String name)
	{
		return URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean contributesConfigurationControl()
	{
		return false;
	}

	public void createConfigurationControl(Composite parent, Map<String, Object> model, StatusCollector status)
	{
	}

	public boolean contributesSummaryComponent()
	{
		return false;
	}

	public ISummaryWizardPageComponent createSummaryComponent(Composite parent, Map<String, Object> model,
			StatusCollector status)
	{
		return null;
	}
}
