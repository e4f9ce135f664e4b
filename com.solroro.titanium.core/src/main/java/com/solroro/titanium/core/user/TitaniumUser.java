package com.solroro.titanium.core.user;

import java.util.Collections;
import java.util.Map;

import com.solroro.titanium.core.TitaniumUserManager;

/**
 * The signed-in account. The password of the session that signed in is kept in the secure storage when it is
 * asked for; a user remembered from an earlier start reads it from there. The account's ids and name are those
 * the account service answered (null when it did not).
 */
public class TitaniumUser
{
	private final String username;
	private final String password;
	private final String sessionId;
	private final Map<?, ?> account;

	public TitaniumUser(String username, String password, String sessionId)
	{
		this(username, password, sessionId, Collections.emptyMap());
	}

	public TitaniumUser(String username, String password, String sessionId, Map<?, ?> account)
	{
		this.username = username;
		this.password = password;
		this.sessionId = sessionId;
		this.account = account;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		if (password == null)
		{
			return TitaniumUserManager.getKeptPassword(username);
		}
		TitaniumUserManager.keepPassword(username, password);
		return password;
	}

	public String getSessionId()
	{
		return sessionId;
	}

	public String getUID()
	{
		return (String) account.get("uid"); //$NON-NLS-1$
	}

	public String getGUID()
	{
		return (String) account.get("guid"); //$NON-NLS-1$
	}

	/**
	 * First and last name, or null.
	 */
	public String getDisplayName()
	{
		return account.get("firstname") == null ? null : (account.get("firstname") + " " + (account.get("lastname") == null ? "" : account.get("lastname"))).trim(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	public String getSubscriptionLevel()
	{
		return (String) account.get("subscription"); //$NON-NLS-1$
	}
}
