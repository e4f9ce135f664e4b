/*
 * Keeps the signed-in user in memory and saves its username and session id in instance-scope
 * preferences, so that loadSignedInUser can restore it on a later start by asking the account
 * service to confirm the session. signIn and signup post a JSON body to the service; on HTTP 200,
 * signedIn builds the user from the reply, writes it to preferences and tells each listener. The
 * methods that change signedInUser all hold this manager's lock. request forms each call from the
 * base URL and a path, and turns the reply into a status code and a JSON body. Passwords are
 * handled apart from the session by the static helpers, which use the platform's secure storage.
 */
package com.solroro.titanium.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.osgi.service.prefs.BackingStoreException;

import com.solroro.titanium.core.user.LoginException;
import com.solroro.titanium.core.user.TitaniumUser;

/**
 * Signs users in and up against the account service and remembers the signed-in user between starts. The service
 * is found at the URL in the system property {@value #ACCOUNT_SERVICE_URL_PROPERTY}.
 */
public class TitaniumUserManager
{
	/**
	 * The property is read on every request, so a new value applies from the next call onward.
	 */
	public static final String ACCOUNT_SERVICE_URL_PROPERTY = "titanium.accountServiceUrl"; //$NON-NLS-1$
	/**
	 * Used only while the system property is unset.
	 */
	private static final String DEFAULT_ACCOUNT_SERVICE_URL = "https://api.vendor.example"; //$NON-NLS-1$

	/**
	 * This key and PREF_SESSION are written or removed together by remember, and a restore needs
	 * both of them.
	 */
	private static final String PREF_USERNAME = "signedInUser"; //$NON-NLS-1$
	private static final String PREF_SESSION = "signedInSession"; //$NON-NLS-1$

	/**
	 * Guarded by this manager's lock; null until a sign-in, sign-up or successful restore.
	 */
	private TitaniumUser signedInUser;
	/**
	 * A copy-on-write list, so a listener added while signedIn is notifying does not disturb that
	 * loop.
	 */
	private final List<ITitaniumUserListener> listeners = new CopyOnWriteArrayList<ITitaniumUserListener>();

	/**
	 * The listener is told each time a user signs in or up.
	 */
	public void addUserListener(ITitaniumUserListener listener)
	{
		// There is no duplicate check, so a listener added twice is told twice.
		listeners.add(listener);
	}

	public synchronized TitaniumUser getSignedInUser()
	{
		return signedInUser;
	}

	/**
	 * Restores the user remembered from an earlier start, if the account service still knows the session; a session
	 * that it refuses is forgotten.
	 */
	public synchronized TitaniumUser loadSignedInUser() throws IOException, LoginException
	{
		// Cleared first so that every path that does not succeed leaves no user signed in,
		// including one signed in before.
		signedInUser = null;
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TitaniumCorePlugin.PLUGIN_ID);
		String username = prefs.get(PREF_USERNAME, null);
		String session = prefs.get(PREF_SESSION, null);
		// If either value is missing there is nothing to restore, and no request is made.
		if (username == null || session == null)
		{
			return null;
		}
		// The session id is URL-encoded because it travels in the query string.
		Response response = request("GET", "/user/session?sid=" + URLEncoder.encode(session, "UTF-8"), null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (response.code == HttpURLConnection.HTTP_OK)
		{
			// A restored user has no password, so it cannot be used for a CLI login, and listeners
			// are not told of a restore.
			signedInUser = new TitaniumUser(username, null, session, response.body);
		}
		else
		{
			// Only 401 and 403 forget the saved session; other failures, such as 500, keep it so
			// that a later start can try again.
			if (response.code == HttpURLConnection.HTTP_UNAUTHORIZED
					|| response.code == HttpURLConnection.HTTP_FORBIDDEN)
			{
				remember(null);
			}
			// When the error reply has no message field, nothing is thrown and null is returned,
			// which looks the same to the caller as having nothing saved.
			if (response.message() != null)
			{
				throw new LoginException(response.message());
			}
		}
		return signedInUser;
	}

	/**
	 * Any status other than 200 throws with the service's message, which may be null; on success
	 * the user is stored, saved and announced.
	 */
	public synchronized void signIn(String username, String password) throws IOException, LoginException
	{
		Map<String, String> body = new HashMap<String, String>();
		body.put("username", username); //$NON-NLS-1$
		body.put("password", password); //$NON-NLS-1$
		Response response = request("POST", "/user/login", body); //$NON-NLS-1$ //$NON-NLS-2$
		if (response.code != HttpURLConnection.HTTP_OK)
		{
			throw new LoginException(response.message());
		}
		signedIn(username, password, response);
	}

	/**
	 * Follows the same flow as signIn, but a failure throws SignupException.
	 */
	public synchronized void signup(String username, String password, String firstName, String lastName,
			DevPurpose purpose) throws IOException, SignupException
	{
		Map<String, String> body = new HashMap<String, String>();
		body.put("username", username); //$NON-NLS-1$
		body.put("password", password); //$NON-NLS-1$
		body.put("firstname", firstName); //$NON-NLS-1$
		body.put("lastname", lastName); //$NON-NLS-1$
		// The enum constant's name is sent; purpose must not be null, or this line throws before
		// any request is made.
		body.put("purpose", purpose.name()); //$NON-NLS-1$
		Response response = request("POST", "/user/signup", body); //$NON-NLS-1$ //$NON-NLS-2$
		if (response.code != HttpURLConnection.HTTP_OK)
		{
			throw new SignupException(response.message());
		}
		signedIn(username, password, response);
	}

	private void signedIn(String username, String password, Response response)
	{
		// The session id comes from the reply's "sessionId" field; the password is kept on the
		// user object for later CLI logins.
		signedInUser = new TitaniumUser(username, password, (String) response.body.get("sessionId"), response.body); //$NON-NLS-1$
		remember(signedInUser);
		// Listeners run on the calling thread while this manager's lock is held.
		for (ITitaniumUserListener listener : listeners)
		{
			listener.loggedIn(signedInUser);
		}
	}

	/**
	 * The password the user signed in with, kept in the platform's secure storage; null when none is kept.
	 */
	public static String getKeptPassword(String username)
	{
		try
		{
			// Values are keyed by username under the plugin's node; storage errors are logged and
			// treated as no kept password.
			return SecurePreferencesFactory.getDefault().node(TitaniumCorePlugin.PLUGIN_ID).get(username, null);
		}
		catch (StorageException e)
		{
			TitaniumCorePlugin.getDefault().getLog().error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Keeps the password for the next start in the platform's secure storage, which can be written once the
	 * workbench runs (not at the splash).
	 */
	public static void keepPassword(String username, String password)
	{
		try
		{
			// The write and flush are skipped when the value is unchanged; password must not be
			// null.
			if (!password.equals(getKeptPassword(username)))
			{
				// The final argument asks the secure storage to encrypt the value.
				SecurePreferencesFactory.getDefault().node(TitaniumCorePlugin.PLUGIN_ID).put(username, password, true);
				SecurePreferencesFactory.getDefault().flush();
			}
		}
		catch (StorageException | IOException e)
		{
			TitaniumCorePlugin.getDefault().getLog().error(e.getMessage(), e);
		}
	}

	private void remember(TitaniumUser user)
	{
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(TitaniumCorePlugin.PLUGIN_ID);
		// A null user clears both keys; otherwise both keys are overwritten.
		if (user == null)
		{
			prefs.remove(PREF_USERNAME);
			prefs.remove(PREF_SESSION);
		}
		else
		{
			prefs.put(PREF_USERNAME, user.getUsername());
			prefs.put(PREF_SESSION, user.getSessionId());
		}
		try
		{
			// Flushing writes the change to disk now, so it is there on the next start; a failure
			// is only logged.
			prefs.flush();
		}
		catch (BackingStoreException e)
		{
			TitaniumCorePlugin.getDefault().getLog().error(e.getMessage(), e);
		}
	}

	private Response request(String method, String path, Map<String, String> body) throws IOException
	{
		String base = System.getProperty(ACCOUNT_SERVICE_URL_PROPERTY, DEFAULT_ACCOUNT_SERVICE_URL);
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		connection.setRequestMethod(method);
		// Timeouts are 15 s to connect and 30 s to read; exceeding either throws an IOException to
		// the caller.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		// A GET passes a null body, so no content is sent.
		if (body != null)
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
			OutputStream out = connection.getOutputStream();
			try
			{
				out.write(JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8));
			}
			finally
			{
				out.close();
			}
		}
		Response response = new Response();
		response.code = connection.getResponseCode();
		// Codes of 400 and above are read from the error stream, which can be null, hence the
		// check below.
		InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in != null)
		{
			InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			try
			{
				Object json = JSONValue.parse(reader);
				// A reply that is not a JSON object keeps the empty default body, so body is never
				// null.
				if (json instanceof JSONObject)
				{
					response.body = (JSONObject) json;
				}
			}
			finally
			{
				reader.close();
			}
		}
		return response;
	}

	/**
	 * Holds one reply's status code and JSON body; the body starts empty so that message() works
	 * even when the reply has no content.
	 */
	private static class Response
	{
		int code;
		JSONObject body = new JSONObject();

		/**
		 * Gives the reply's "message" field as text, or null; for example, {"message":"Bad
		 * password"} gives "Bad password".
		 */
		String message()
		{
			Object message = body.get("message"); //$NON-NLS-1$
			return message == null ? null : message.toString();
		}
	}
}
