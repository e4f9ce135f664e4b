package com.solroro.titanium.deploy.openshift;

import com.aptana.core.logging.IdeLog;
import com.aptana.core.util.IOUtil;
import com.openshift.client.IOpenShiftConnection;
import com.openshift.client.IUser;
import com.openshift.client.OpenShiftConnectionFactory;
import com.openshift.client.OpenShiftException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The OpenShift account: signs up and in on the OpenShift broker through the OpenShift client, creates domains,
 * and remembers the signed-in user's credentials in the secure storage.
 */
public class OpenShiftUserManager
{
	/**
	 * The system property that points the client at another broker than OpenShift's own.
	 */
	public static final String BROKER_URL_PROPERTY = "titanium.openshiftBrokerUrl"; //$NON-NLS-1$
	private static final String DEFAULT_BROKER_URL = "https://openshift.redhat.com"; //$NON-NLS-1$
	private static final String CLIENT_ID = "titanium"; //$NON-NLS-1$
	private static final String LOGIN = "login"; //$NON-NLS-1$
	private static final String PASSWORD = "password"; //$NON-NLS-1$

	private IUser user;

	private static String getBrokerUrl()
	{
		return System.getProperty(BROKER_URL_PROPERTY, DEFAULT_BROKER_URL);
	}

	private static IOpenShiftConnection connect(String username, String password) throws OpenShiftException
	{
		return new OpenShiftConnectionFactory().getConnection(CLIENT_ID, username, password, getBrokerUrl());
	}

	private static IStatus error(Exception e)
	{
		return new Status(IStatus.ERROR, RedHatPlugin.PLUGIN_ID, e.getMessage(), e);
	}

	/**
	 * Creates an account on the broker; the status holds the broker's message.
	 */
	@SuppressWarnings("unchecked")
	public IStatus signup(String username, String password)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(getBrokerUrl() + "/broker/rest/user") //$NON-NLS-1$
					.openConnection();
			connection.setRequestMethod("POST"); //$NON-NLS-1$
			connection.setDoOutput(true);
			String form = LOGIN + '=' + URLEncoder.encode(username, "UTF-8") + '&' + PASSWORD + '=' //$NON-NLS-1$
					+ URLEncoder.encode(password, "UTF-8"); //$NON-NLS-1$
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			boolean created = connection.getResponseCode() < 400;
			try (InputStream in = created ? connection.getInputStream() : connection.getErrorStream())
			{
				Map<String, Object> answer = (Map<String, Object>) new JSONParser().parse(IOUtil.read(in));
				List<Map<String, Object>> messages = (List<Map<String, Object>>) answer.get("messages"); //$NON-NLS-1$
				return new Status(created ? IStatus.OK : IStatus.ERROR, RedHatPlugin.PLUGIN_ID,
						(String) messages.get(0).get("text")); //$NON-NLS-1$
			}
		}
		catch (IOException | ParseException | RuntimeException e)
		{
			return error(e);
		}
	}

	/**
	 * Signs in; on success the user is kept (getUser) and remembered for the next start.
	 */
	public IStatus login(String username, String password)
	{
		try
		{
			user = connect(username, password).getUser();
		}
		catch (OpenShiftException e)
		{
			user = null;
			return error(e);
		}
		try
		{
			ISecurePreferences node = node();
			node.put(LOGIN, username, false);
			node.put(PASSWORD, password, true);
			node.flush();
		}
		catch (StorageException | IOException e)
		{
			IdeLog.logError(RedHatPlugin.getDefault(), e);
		}
		return Status.OK_STATUS;
	}

	public IStatus createDomain(String username, String password, String domain)
	{
		try
		{
			connect(username, password).getUser().createDomain(domain);
			return Status.OK_STATUS;
		}
		catch (OpenShiftException e)
		{
			return error(e);
		}
	}

	/**
	 * The signed-in user, signing in again with the remembered credentials when needed; null when there are none
	 * or they no longer sign in.
	 */
	public IUser loadSignedInUser()
	{
		if (user == null)
		{
			try
			{
				ISecurePreferences node = node();
				String login = node.get(LOGIN, null);
				String password = node.get(PASSWORD, null);
				if (login != null && password != null)
				{
					login(login, password);
				}
			}
			catch (StorageException e)
			{
				IdeLog.logError(RedHatPlugin.getDefault(), e);
			}
		}
		return user;
	}

	public void clearSignedInUser()
	{
		user = null;
		node().removeNode();
		try
		{
			SecurePreferencesFactory.getDefault().flush();
		}
		catch (IOException e)
		{
			IdeLog.logError(RedHatPlugin.getDefault(), e);
		}
	}

	public IUser getUser()
	{
		return user;
	}

	private static ISecurePreferences node()
	{
		return SecurePreferencesFactory.getDefault().node(RedHatPlugin.PLUGIN_ID);
	}
}
